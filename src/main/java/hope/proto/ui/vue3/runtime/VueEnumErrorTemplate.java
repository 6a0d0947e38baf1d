/*
 * Renders an enum Component's error Metas as a TypeScript array literal cast to ApiErrors, with
 * one object per Meta that carries an Error. Each object holds code and title, and adds tips,
 * descriptions, phase, severity, deprecated and httpStatus only when they are present.
 */
package hope.proto.ui.vue3.runtime;

import hope.common.proto.constant.Meta;
import hope.common.service.api.Component;
import hope.proto.ui.vue3.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板生成器：生成一个TypeScript文件，包含一个"EnumError"数组
 */
public record VueEnumErrorTemplate(Component _enum) {

    public String build() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("export const " + Utils.clzNamePick(_enum.getName()) + " = [\n");
        List<Meta> metas = _enum.getMetas();
        if (Utils.isNotEmpty(metas)) {
            // Counts emitted objects so that a separator goes only between them, never before the
            // first, even when Metas without an Error are skipped.
            int validCount = 0;
            for (Meta meta : metas) {
                hope.common.proto.constant.Error error = meta.getError();
                if (error == null) {
                    continue;
                }

                if (validCount > 0) {
                    stringBuffer.append(",\n");
                }
                validCount++;

                List<String> segments = new ArrayList<>();
                // The opening brace and code share the first segment, so the join that indents the
                // remaining keys puts no comma before code.
                segments.add("    {\n" + "\t\tcode: " + meta.getCode());
                segments.add("title: " + Utils.tsStringLiteral(meta.getTitle()));

                if (StringUtils.isNotBlank(error.getTips())) {
                    segments.add("tips: " + Utils.tsStringLiteral(error.getTips()));
                }

                if (StringUtils.isNotBlank(meta.getMessage())) {
                    segments.add("description: " + Utils.tsStringLiteral(meta.getMessage()));
                }

                if (StringUtils.isNotBlank(meta.getMessage2())) {
                    segments.add("description2: " + Utils.tsStringLiteral(meta.getMessage2()));
                }

                if (error.getPhase() != null) {
                    // Phase and severity are written as their enum constant names.
                    segments.add("phase: " + Utils.tsStringLiteral(error.getPhase().name()));
                }

                if (error.getSeverity() != null) {
                    segments.add("severity: " + Utils.tsStringLiteral(error.getSeverity().name()));
                }

                if (meta.isDeprecated()) {
                    segments.add("deprecated: true");
                }

                if (error.getHttpStatus() != null) {
                    // The status is written as its numeric code, unquoted.
                    segments.add("httpStatus: " + error.getHttpStatus().getCode());
                }

                stringBuffer.append(String.join(",\n" + "        ", segments) + "\n    }");
            }
        }
        // When no errors are emitted, the result is an empty array literal that still carries the
        // cast.
        stringBuffer.append("\n] as ApiErrors");
        return stringBuffer.toString();
    }
}
