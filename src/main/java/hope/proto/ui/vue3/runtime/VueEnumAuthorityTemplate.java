/*
 * Renders an enum Component of permissions as a TypeScript const object keyed by each Meta title,
 * followed by a type of its keys and a type of its values. Each entry shifts its code by offset
 * and derives an i18n key from the parent's domain and the Meta message.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.constant.Meta;
import hope.common.service.api.Component;
import hope.proto.ui.vue3.Utils;
import hope.proto.ui.vue3.VueModuleProcessor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板生成器：生成一个TypeScript权限常量对象及其类型
 */
public record VueEnumAuthorityTemplate(Component _enum, long offset, VueModuleProcessor parent) {

    /**
     * e.g. domain shop and message order:read give shop.auths.order.read; every colon becomes a
     * dot.
     */
    private String i18key (String key) {
        return parent.getDomain() + "." + "auths.".concat(key.replace(':', '.'));
    }

    @SuppressWarnings("deprecation")
    public String build() {

        String name = Utils.clzNamePick(_enum.getName());
        List<String> enums = new ArrayList<>();
        enums.add("/** @clzName " +_enum.getName() + " */");
        enums.add("export const " + name + " = {");

        List<Meta> metas = _enum.getMetas();
        if (Utils.isNotEmpty(metas)) {
            for (Meta enumeration : metas) {
                // Codes are shifted by offset, e.g. code 3 with offset 1000 is written as 1003,
                // and a blank second message is written as NA.
                String entry = Utils.tsStringLiteral(enumeration.getTitle() ) + ": {"
                        + " title: " + Utils.tsStringLiteral(enumeration.getTitle() ) +
                        ", code: " + (enumeration.getCode() + offset) +
                        ", permission: " + Utils.tsStringLiteral(enumeration.getMessage()) +
                        ", deprecated: " + enumeration.isDeprecated() +
                        ", remark: " + Utils.tsStringLiteral(StringUtils.isNotBlank(enumeration.getMessage2()) ?  enumeration.getMessage2() : "NA") +
                        ", i18key: " + Utils.tsStringLiteral(i18key(enumeration.getMessage())) + "}";
                enums.add("\t" + entry + ",");
            }
        }
        // The lint directive sits before the type that reuses the const's name.
        enums.add("}\n\n // eslint-disable-next-line ts/no-redeclare");
        enums.add("export type " + name + " =  keyof typeof " + name + "\n");
        enums.add("export type " + name + "Value" + " =  typeof " + name + "[" + "keyof typeof " + name + "]\n");
        return String.join("\n", enums);
    }
}
