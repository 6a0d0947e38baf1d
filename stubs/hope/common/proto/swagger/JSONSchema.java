// Stand-in for the maker's hope.common model, which is not to be had: the schema and constraints of a field or parameter.
package hope.common.proto.swagger;

import java.math.BigDecimal;
import java.util.List;

public class JSONSchema {

    public static final JSONSchema EMPTY = new JSONSchema();

    private String ref;
    private String title;
    private String description;
    private String example;
    private JSONSchemaFormat format;
    private List<String> required;
    private Boolean nullable;
    private Boolean empty;
    private Boolean blank;
    private Boolean email;
    private Boolean assertValue;
    private Boolean exclusiveMaximum;
    private Boolean exclusiveMinimum;
    private BigDecimal multipleOf;
    private BigDecimal maximum;
    private BigDecimal minimum;
    private Integer maxLength;
    private Integer minLength;
    private Integer maxItems;
    private Integer minItems;
    private Integer digitsInteger;
    private Integer digitsFraction;
    private String pattern;
    private String decimalMax;
    private String decimalMin;
    private String customizedDateFormat;
    private DateFormat dateFormat;
    private String timeConstraintType;
    private FieldConfiguration fieldConfiguration;

    public String getRef() {
        return ref;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getExample() {
        return example;
    }

    public JSONSchemaFormat getFormat() {
        return format;
    }

    public List<String> getRequired() {
        return required;
    }

    public Boolean getNullable() {
        return nullable;
    }

    public Boolean getEmpty() {
        return empty;
    }

    public Boolean getBlank() {
        return blank;
    }

    public Boolean getEmail() {
        return email;
    }

    public Boolean getAssertValue() {
        return assertValue;
    }

    public Boolean getExclusiveMaximum() {
        return exclusiveMaximum;
    }

    public Boolean getExclusiveMinimum() {
        return exclusiveMinimum;
    }

    public BigDecimal getMultipleOf() {
        return multipleOf;
    }

    public BigDecimal getMaximum() {
        return maximum;
    }

    public BigDecimal getMinimum() {
        return minimum;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxItems() {
        return maxItems;
    }

    public Integer getMinItems() {
        return minItems;
    }

    public Integer getDigitsInteger() {
        return digitsInteger;
    }

    public Integer getDigitsFraction() {
        return digitsFraction;
    }

    public String getPattern() {
        return pattern;
    }

    public String getDecimalMax() {
        return decimalMax;
    }

    public String getDecimalMin() {
        return decimalMin;
    }

    public String getCustomizedDateFormat() {
        return customizedDateFormat;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public String getTimeConstraintType() {
        return timeConstraintType;
    }

    public FieldConfiguration getFieldConfiguration() {
        return fieldConfiguration;
    }

    public enum JSONSchemaFormat {
        UNKNOWN, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, BIG_DECIMAL, DATE, DATE_TIME, TIME, EMAIL, UUID, BINARY
    }

    /** A date pattern such as yyyy-MM-dd. */
    public record DateFormat(String format) {
    }

    public static class FieldConfiguration {

        private String pathParamName;

        public String getPathParamName() {
            return pathParamName;
        }
    }
}
