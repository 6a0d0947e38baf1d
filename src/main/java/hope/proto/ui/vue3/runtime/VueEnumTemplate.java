/*
 * Renders an enum Component as a TypeScript const object keyed by each Meta title, holding its
 * code, message, deprecation flag and second message. A type of its keys and a type of its values
 * follow the object.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.constant.Meta;
import hope.common.service.api.Component;
import hope.proto.ui.vue3.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板生成器：生成一个TypeScript枚举常量对象及其类型
 */
public record VueEnumTemplate(Component _enum) {

    public String build() {
        StringBuffer stringBuffer = new StringBuffer("export const " + Utils.clzNamePick(_enum.getName()) + " = {\n");
        List<Meta> metas = _enum.getMetas();
        if (Utils.isNotEmpty(metas)) {
            List<String> segments = new ArrayList<>();
            for (Meta enumeration : metas) {
                // Unlike the permission template, codes are written unshifted, and the second
                // message goes straight to tsStringLiteral with no placeholder.
                segments.add(Utils.tsStringLiteral(enumeration.getTitle() ) + ":  { code: " + enumeration.getCode() + ",  description: "
                    + Utils.tsStringLiteral(enumeration.getMessage()) + ",  deprecated: " + enumeration.isDeprecated()
                    + ",  description2: " + Utils.tsStringLiteral(enumeration.getMessage2()) + "}");
            }
            // Entries are separated by a comma and a tab-indented newline, so the last entry has
            // no trailing comma.
            stringBuffer.append("\t" + String.join(", \n\t", segments));
        }

        stringBuffer.append("\n};\n");
        // The directive lets the type below reuse the const's name.
        stringBuffer.append("\n// eslint-disable-next-line ts/no-redeclare\n");
        String name = Utils.clzNamePick(_enum.getName());
        stringBuffer.append("export type ").append(name).append(" =  ").append("keyof typeof ").append(name).append("\n");
        stringBuffer.append("export type ").append(name +  "Value").append(" =  typeof " + name + "[")
            .append("keyof typeof ").append(name).append("]\n");
        return stringBuffer.toString();
    }
}
