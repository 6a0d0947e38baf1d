package hope.proto.ui.beans;

import hope.proto.ui.utils.Helper;

/**
 * One loaded module as written into the UI configuration's protos.
 */
public record ProjectDomainView(String name, String domain, String module, String jsPackageName, String jsPackageDir) {

    public static ProjectDomainView from(final ProjectView view) {
        return new ProjectDomainView(view.name(), view.domain(), view.module(), Helper.jsPackageName(view), Helper.jsPackageDir(view));
    }
}
