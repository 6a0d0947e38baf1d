package hope.proto.ui.beans;

import hope.common.meta.project.ProjectAuthority;

/**
 * The project section of apihug.json.
 */
public record ProjectView(
        String moduleClz,
        String apiRoot,
        String packageName,
        String name,
        String application,
        String artifact,
        String domain,
        String module,
        String persistence,
        ProjectAuthority authority
) {
}
