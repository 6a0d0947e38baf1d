/*
 * Produces comma-separated TypeScript-style column descriptors for a component's response items,
 * one object literal per field with key, dataIndex, i18n key, a fixed response source, labels,
 * format, kind of type and container. build resolves each field's date format, then its scalar
 * type, then its TS type from that scalar type, using the same rules as the form builder but with
 * no required flag or validation. Enum and object class names met along the way are gathered into
 * enums and interfaces for callers to read after build.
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

public class VueResponseTemplate {

	protected final Component component;
	protected final VueModuleProcessor parent;
	/**
	 * Ordered, duplicate-free sets filled only by build and returned live by the getters.
	 */
	protected Set<String> enums = new LinkedHashSet<String>();
	protected Set<String> interfaces = new LinkedHashSet<String>();

	public VueResponseTemplate(
		  final Component component, final VueModuleProcessor parent) {

		this.component = component;
		this.parent = parent;
	}

	/**
	 * The first segment carries the two-tab indent, the rest are joined with ",\n\t\t", and each
	 * field is wrapped in "\t{\n" … "\n\t}". Entries are joined by ",\n", and no items gives an
	 * empty string.
	 */
	public String build() {
		final List<ComponentItem> fields = this.component.getItems();
		final List<String> tableSegments = new ArrayList<String>();
		for (final ComponentItem each : fields) {
			final List<String> fieldSegments = new ArrayList<String>();
			// EMPTY stands in for a missing schema, so the optional title, description, format and
			// date checks need no null guard.
			final JSONSchema schema =
				  each.getSchema() == null ? JSONSchema.EMPTY : each.getSchema();

			fieldSegments.add("\t\tkey: " + Utils.tsStringLiteral(each.getFieldName()));
			fieldSegments.add("dataIndex: " + Utils.tsStringLiteral(each.getFieldName()));
			// dataIndex repeats the field name, and i18key is domain.component.field, e.g.
			// user.Login.pwd.
			fieldSegments.add("i18key: " + Utils.tsStringLiteral(
				  this.parent.getDomain() + "." + this.component.getName() + "." + each.getFieldName()));
			fieldSegments.add("source: 'response'");
			if (StringUtils.isNotBlank(schema.getTitle())) {
				fieldSegments.add("title: " + Utils.tsStringLiteral(schema.getTitle()));
			}
			if (StringUtils.isNotBlank(schema.getDescription())) {
				fieldSegments.add("description: " + Utils.tsStringLiteral(schema.getDescription()));
			}
			if (schema.getFormat() != null
				  && schema.getFormat() != JSONSchema.JSONSchemaFormat.UNKNOWN) {
				fieldSegments.add("format: " + Utils.tsStringLiteral(String.valueOf(schema.getFormat())));
			}
			final String dateFormat = this.resolveDateFormat(schema);
			if (StringUtils.isNotBlank(dateFormat)) {
				fieldSegments.add("dateFormat: " + Utils.tsStringLiteral(dateFormat));
			}

			final String clz = each.getClzName();
			final String scalarType = this.resolveScalarType(clz, schema);
			final String tsType = this.resolveTsType(clz, schema, scalarType);
			// Because the java. prefix is checked first, such classes are scalars even if the
			// parent reports them as enums. Other enums add an enumRef and are collected, and the
			// remaining non-Multipart classes are collected as interfaces.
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
			// Only Complex.LIST yields array; null or any other value yields single.
			final boolean plural = (Complex.LIST == complex);
			fieldSegments.add("container: '" + (plural ? "array" : "single") + "'");
			tableSegments.add("\t{\n" + String.join(",\n\t\t", fieldSegments) + "\n\t}");
		}
		return String.join(",\n", tableSegments);
	}

	public Set<String> getEnums() {
		return this.enums;
	}

	public Set<String> getInterfaces() {
		return this.interfaces;
	}

	/**
	 * Both accessors delegate straight to the wrapped component.
	 */
	public String getClzName() {
		return this.component.getClzName();
	}
	public String getName() {return this.component.getName(); }

	/**
	 * The customized pattern comes first, then the enum's format, else null, which build skips.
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
	 * For example, java.lang.Double resolves to double and then number, and
	 * java.time.LocalDateTime to date-time and then string. Non-java, non-enum classes use the
	 * picked class name, and Multipart maps to File.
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
	 * then class name. So java.lang.String with format UUID yields uuid, and with no format but
	 * email true it yields email.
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
		// Byte, Short and Integer all map to integer, and unlisted java classes fall back to
		// string.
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
