package hope.proto.ui.vue3;

import hope.common.proto.swagger.JSONSchema;
import hope.common.proto.swagger.Parameter;
import hope.common.service.api.ServiceMethod;

import java.util.Collection;
import java.util.Map;

public class Utils {

    public static boolean isEmpty(final Collection<?> given) {
        return given == null || given.isEmpty();
    }

    public static boolean isNotEmpty(final Collection<?> given) {
        return !isEmpty(given);
    }

    public static boolean isEmpty(final Map<?, ?> given) {
        return given == null || given.isEmpty();
    }

    public static boolean isNotEmpty(final Map<?, ?> given) {
        return !isEmpty(given);
    }

    public static boolean isEmpty(final String given) {
        return given == null || given.isEmpty();
    }

    public static boolean isNotEmpty(final String given) {
        return !isEmpty(given);
    }

    /**
     * The simple name after the last '.', so "com.example.User" gives "User".
     */
    public static String clzNamePick(final String name) {
        if (name == null) return null;
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * A single-quoted TypeScript string literal; null gives ''.
     */
    public static String tsStringLiteral(final String given) {
        if (given == null) return "''";
        return "'" + given.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n") + "'";
    }

    public static String lowerCaseFirst(final String given) {
        if (isEmpty(given)) return given;
        return Character.toLowerCase(given.charAt(0)) + given.substring(1);
    }

    /**
     * True when no class is named.
     */
    public static boolean isBlankClass(final String clz) {
        return clz == null || clz.isBlank();
    }

    /**
     * Required when empty or blank is explicitly false, unless nullable is true.
     */
    public static boolean isRequired(final JSONSchema schema) {
        if (schema == null || Boolean.TRUE.equals(schema.getNullable())) return false;
        return Boolean.FALSE.equals(schema.getEmpty()) || Boolean.FALSE.equals(schema.getBlank());
    }

    /**
     * True when a parameter of the method's operation is a file.
     */
    public static boolean hasMultiple(final ServiceMethod method) {
        if (method.getSchema() == null || isEmpty(method.getSchema().getParameters())) return false;
        for (Parameter parameter : method.getSchema().getParameters()) {
            if (parameter.getSchema() != null && parameter.getSchema().getFormat() == JSONSchema.JSONSchemaFormat.BINARY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The TypeScript type of a plain parameter by its format.
     */
    public static String typeMapping(final JSONSchema schema) {
        if (schema == null || schema.getFormat() == null) return "string";
        return switch (schema.getFormat()) {
            case BOOLEAN -> "boolean";
            case INTEGER, LONG, FLOAT, DOUBLE, BIG_DECIMAL -> "number";
            case BINARY -> "File";
            default -> "string";
        };
    }

    /**
     * The configured name when it is not blank, else the name.
     */
    public static String parameterName(final String configured, final String name) {
        return configured != null && !configured.isBlank() ? configured : name;
    }
}
