/*
 * Builds SDK package names and directory paths for generated JavaScript from a project's domain
 * and module, each lower-cased and trimmed.
 */
package hope.proto.ui.utils;

import hope.common.meta.project.Project;
import hope.proto.ui.beans.ProjectView;

public class Helper {

    public static String jsPackageName(final ProjectView self) {
        return "@sdk/" + self.domain().toLowerCase().trim() + "-" + self.module().toLowerCase().trim();
    }

    public static String jsPackageDir(final ProjectView self) {
        return "packages/@sdk/" + self.domain().toLowerCase().trim() + "-" + self.module().toLowerCase().trim();
    }

    public static String jsPackageName(final Project project) {
        return project.getDomain().toLowerCase().trim() + "-" + project.getModule().toLowerCase().trim();
    }

}
