// Stand-in for the maker's hope.common model, which is not to be had: one field of a component.
package hope.common.service.api;

import hope.common.proto.swagger.JSONSchema;

import java.util.Map;

public class ComponentItem {

    private String name;
    private String fieldName;
    private String clzName;
    private JSONSchema schema;
    private Complex complex = Complex.NONE;
    private String keyClzName;
    private String valueClzName;
    private String documentation;
    private boolean deprecated;
    private String discriminatorName;
    /** discriminator value -> child class name */
    private Map<String, String> polymorphicMapping;

    public String getName() {
        return name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getClzName() {
        return clzName;
    }

    public JSONSchema getSchema() {
        return schema;
    }

    public Complex getComplex() {
        return complex;
    }

    public String getKeyClzName() {
        return keyClzName;
    }

    public String getValueClzName() {
        return valueClzName;
    }

    public String getDocumentation() {
        return documentation;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public String getDiscriminatorName() {
        return discriminatorName;
    }

    public Map<String, String> getPolymorphicMapping() {
        return polymorphicMapping;
    }

    public enum Complex {
        NONE, LIST, MAP
    }
}
