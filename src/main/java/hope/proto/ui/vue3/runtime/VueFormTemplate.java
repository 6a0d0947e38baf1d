/*
 * Turns a component's items into a comma-separated list of TypeScript-style object literals, one
 * per field, each describing the field's key, labels, kind of type, container and validation rules
 * for a form. build walks the items, calls resolveDateFormat, then resolveScalarType, then
 * resolveTsType, which maps from the scalar type, and joins the pieces. Along the way it records
 * enum class names in enums and plain object class names in interfaces, which callers read through
 * the getters after build has run.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.swagger.JSONSchema;
import hope.common.service.api.Component;
import hope.common.service.api.ComponentItem;
import hope.common.service.api.ComponentItem.Complex;
import hope.proto.ui.vue3.Utils;
import hope.proto.ui.vue3.VueModuleProcessor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class VueFormTemplate {
	
	/**
	 * Supplies the items and the component name used in i18n keys.
	 */
	protected final Component component;
	/**
	 * Supplies the domain prefix for i18n keys and decides which class names count as enums.
	 */
	protected final VueModuleProcessor parent;
	/**
	 * Keeps first-use order and drops duplicates, so a class used by several fields is listed
	 * once. The set keeps growing across repeated build calls and is handed out live by its
	 * getter.
	 */
	protected Set<String> enums = new LinkedHashSet<String>();
	protected Set<String> interfaces = new LinkedHashSet<String>();

	public VueFormTemplate(
		  final Component component, final VueModuleProcessor parent) {

		this.component = component;
		this.parent = parent;
	}

	public Set<String> getEnums() {
		return this.enums;
	}

	public Set<String> getInterfaces() {
		return this.interfaces;
	}

	/**
	 * The first segment of each entry carries its own two-tab indent and the rest are joined with
	 * ",\n\t\t", so two segments give "\t{\n\t\tkey: …,\n\t\tname: …\n\t}". Entries are joined by
	 * ",\n" with no enclosing brackets, and an empty item list yields an empty string.
	 */
	public String build() {
		final List<ComponentItem> fields = this.component.getItems();
		final List<String> forms = new ArrayList<String>();
		for (final ComponentItem each : fields) {
			// key and name both come from the field name, and i18key joins domain, component name
			// and field name with dots, e.g. user.Login.pwd.
			final List<String> fieldSegments = new ArrayList<String>();
			// The EMPTY schema lets every later getter be called without a null check.
			final JSONSchema schema =
				  each.getSchema() == null ? JSONSchema.EMPTY : each.getSchema();

			// key
			fieldSegments.add("\t\tkey: " + Utils.tsStringLiteral(each.getFieldName()));
			// name
			fieldSegments.add("name: " + Utils.tsStringLiteral(each.getFieldName()));
			// i18key
			fieldSegments.add("i18key: " + Utils.tsStringLiteral(
				  this.parent.getDomain() + "." + this.component.getName() + "." + each.getFieldName()));

			if (StringUtils.isNotBlank(schema.getDescription())) {
				fieldSegments.add("description: " + Utils.tsStringLiteral(schema.getDescription()));
			}
			if (StringUtils.isNotBlank(schema.getTitle())) {
					fieldSegments.add("title: " + Utils.tsStringLiteral(schema.getTitle()));
			}
			// A format of UNKNOWN is treated as absent.
			if (schema.getFormat() != null
				  && schema.getFormat() != JSONSchema.JSONSchemaFormat.UNKNOWN) {
				fieldSegments.add("format: " + Utils.tsStringLiteral(String.valueOf(schema.getFormat())));
			}
			final String dateFormat = this.resolveDateFormat(schema);
			if (StringUtils.isNotBlank(dateFormat)) {
				fieldSegments.add("dateFormat: " + Utils.tsStringLiteral(dateFormat));
			}

			final String clz = each.getClzName();
			// The scalar type must be resolved first because resolveTsType maps from it. clz must
			// be non-null, since startsWith is called on it.
			final String scalarType = this.resolveScalarType(clz, schema);
			final String tsType = this.resolveTsType(clz, schema, scalarType);
			// The java. prefix is tested before the enum check, so such a class is always emitted
			// as scalar. Other enums get an enumRef and are collected, and any remaining
			// non-Multipart class becomes a manual object recorded in interfaces.
			if (clz.startsWith("java.")) {
				fieldSegments.add("nodeKind: 'scalar'");
				fieldSegments.add("scalarType: " + Utils.tsStringLiteral(scalarType));
				fieldSegments.add("tsType: " + Utils.tsStringLiteral(tsType));
			} else if (this.parent.isEnumClz(clz)) {
				fieldSegments.add("nodeKind: 'enum'");
				fieldSegments.add("scalarType: " + Utils.tsStringLiteral(scalarType));
				fieldSegments.add("tsType: " + Utils.tsStringLiteral(tsType));
				this.enums.add(clz);
				fieldSegments.add("enumRef: " + Utils.clzNamePick(clz));
			} else if ("Multipart".equals(clz)) {
				fieldSegments.add("nodeKind: 'file'");
				fieldSegments.add("scalarType: " + Utils.tsStringLiteral(scalarType));
				fieldSegments.add("tsType: " + Utils.tsStringLiteral(tsType));
			} else {
				fieldSegments.add("nodeKind: 'object'");
				fieldSegments.add("scalarType: " + Utils.tsStringLiteral(scalarType));
				fieldSegments.add("tsType: " + Utils.tsStringLiteral(tsType));
				fieldSegments.add("objectMode: 'manual'");
				this.interfaces.add(clz);
			}

			final Complex complex = each.getComplex();
			// Only Complex.LIST gives array; any other value, including null, gives single.
			final boolean plural = (Complex.LIST == complex);
			fieldSegments.add("container: '" + (plural ? "array" : "single") + "'");
			fieldSegments.add("required: " + Utils.isRequired(schema));

			// multipleOf, maximum and minimum are written as single-quoted strings via toString,
			// while the remaining numeric limits are emitted bare.
			final List<String> validations = new ArrayList<String>();
			if (schema.getMultipleOf() != null) {
				validations.add("multipleOf: '" + schema.getMultipleOf().toString() + "'");
			}
			if (schema.getMaximum() != null) {
				validations.add("maximum: '" + schema.getMaximum().toString() + "'");
			}
			if (schema.getMinimum() != null) {
				validations.add("minimum: '" + schema.getMinimum().toString() + "'");
			}
			if (schema.getExclusiveMaximum() != null) {
				validations.add("exclusiveMaximum: " + schema.getExclusiveMaximum());
			}
			if (schema.getExclusiveMinimum() != null) {
				validations.add("exclusiveMinimum: " + schema.getExclusiveMinimum());
			}
			if (schema.getMaxLength() != null) {
				validations.add("maxLength: " + schema.getMaxLength());
			}
			if (schema.getMinLength() != null) {
				validations.add("minLength: " + schema.getMinLength());
			}
			if (schema.getMaxItems() != null) {
				validations.add("maxItems: " + schema.getMaxItems());
			}
			if (schema.getMinItems() != null) {
				validations.add("minItems: " + schema.getMinItems());
			}
			if(StringUtils.isNotBlank(schema.getPattern())) {
				validations.add("pattern: " + Utils.tsStringLiteral(schema.getPattern()));
			}
			if (schema.getAssertValue() != null) {
				validations.add("assertable: " + schema.getAssertValue());
			}
			if (StringUtils.isNotBlank(schema.getDecimalMax())) {
				validations.add("decimalMax: " + Utils.tsStringLiteral(schema.getDecimalMax()));
			}
			if (StringUtils.isNotBlank(schema.getDecimalMin())) {
				validations.add("decimalMin: " + Utils.tsStringLiteral(schema.getDecimalMin()));
			}
			if (schema.getDigitsInteger() != null) {
				validations.add("digitsInteger: " + schema.getDigitsInteger());
			}
			if (schema.getDigitsFraction() != null) {
				validations.add("digitsFraction: " + schema.getDigitsFraction());
			}
			// Only an explicit true adds the flag; false and null are both omitted.
			if (schema.getEmail() != null && schema.getEmail()) {
				validations.add("email: true");
			}
			if (schema.getTimeConstraintType() != null) {
				validations.add("timeConstraintType: "
					  + Utils.tsStringLiteral(String.valueOf(schema.getTimeConstraintType())));
			}
			// The validation object is added only when at least one rule exists, and it is nested
			// one tab deeper than the field's own keys.
			if (!validations.isEmpty()) {
				final String validationSegment =
					  "validation: {\n\t\t\t" + String.join(",\n\t\t\t", validations) + "\n\t\t}";
				fieldSegments.add(validationSegment);
			}

			forms.add("\t{\n" + String.join(",\n\t\t", fieldSegments) + "\n\t}");
		}
		return String.join(",\n", forms);
	}

	/**
	 * A non-blank customized pattern wins over the date format enum. When neither is set the
	 * method returns null, and build then writes no dateFormat.
	 */
	private String resolveDateFormat(final JSONSchema schema) {
		if (StringUtils.isNotBlank(schema.getCustomizedDateFormat())) {
			return schema.getCustomizedDateFormat();
		}
		if (schema.getDateFormat() != null) {
			return schema.getDateFormat().format();
		}
		return null;
	}

	/**
	 * Numeric scalar types collapse to number and all other java. types, such as date or uuid, to
	 * string. For example, java.lang.Short gives integer and then number.
	 */
	private String resolveTsType(final String clz, final JSONSchema schema, final String scalarType) {
		if ("Multipart".equals(clz)) {
			return "File";
		}
		if (this.parent.isEnumClz(clz)) {
			return Utils.clzNamePick(clz);
		}
		if (clz.startsWith("java.")) {
			switch (scalarType) {
			case "boolean":
				return "boolean";
			case "integer":
			case "long":
			case "float":
			case "double":
			case "decimal":
			case "number":
				return "number";
			default:
				return "string";
			}
		}
		return Utils.clzNamePick(clz);
	}

	/**
	 * Checks run in this order: Multipart, enum, non-java (unknown), explicit format, email flag,
	 * then class name. So java.lang.String with format INTEGER gives integer even when email is
	 * true.
	 */
	private String resolveScalarType(final String clz, final JSONSchema schema) {
		if ("Multipart".equals(clz)) {
			return "binary";
		}
		if (this.parent.isEnumClz(clz)) {
			return "string";
		}
		if (!clz.startsWith("java.")) {
			return "unknown";
		}
		if (schema.getFormat() != null
			  && schema.getFormat() != JSONSchema.JSONSchemaFormat.UNKNOWN) {
			switch (schema.getFormat()) {
			case BOOLEAN:
				return "boolean";
			case INTEGER:
				return "integer";
			case LONG:
				return "long";
			case FLOAT:
				return "float";
			case DOUBLE:
				return "double";
			case BIG_DECIMAL:
				return "decimal";
			case DATE:
				return "date";
			case DATE_TIME:
				return "date-time";
			case TIME:
				return "time";
			case EMAIL:
				return "email";
			case UUID:
				return "uuid";
			case BINARY:
				return "binary";
			default:
				// fall through to the email flag and class-name mapping below
			}
		}
		if (Boolean.TRUE.equals(schema.getEmail())) {
			return "email";
		}
		// Byte, Short and Integer all map to integer, and unlisted java classes such as String
		// fall back to string.
		switch (clz) {
		case "java.lang.Boolean":
			return "boolean";
		case "java.lang.Integer":
		case "java.lang.Short":
		case "java.lang.Byte":
			return "integer";
		case "java.lang.Long":
			return "long";
		case "java.lang.Float":
			return "float";
		case "java.lang.Double":
			return "double";
		case "java.math.BigDecimal":
			return "decimal";
		case "java.time.LocalDate":
			return "date";
		case "java.time.LocalDateTime":
			return "date-time";
		case "java.time.LocalTime":
			return "time";
		case "java.util.UUID":
			return "uuid";
		default:
			return "string";
		}
	}

}
