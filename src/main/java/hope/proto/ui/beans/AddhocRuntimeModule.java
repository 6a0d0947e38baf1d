package hope.proto.ui.beans;

import hope.common.meta.project.Project;

/**
 * One loaded module: the raw apihug.json, its module class, what it collects and its project.
 */
public record AddhocRuntimeModule(String json, String moduleClz, AddhocRuntimeCollector collector, Project project) {
}
