package hope.proto.ui.beans;

import java.util.List;

/**
 * What the host build hands in: the project directory, the verbose flag and the module
 * directories and jars to generate from.
 */
public class GradleProjectView {

    private final ProjectBuilder projectBuilder;
    private final boolean verbose;
    private final List<String> uiFroms;

    public GradleProjectView(final ProjectBuilder projectBuilder, final boolean verbose, final List<String> uiFroms) {
        this.projectBuilder = projectBuilder;
        this.verbose = verbose;
        this.uiFroms = uiFroms;
    }

    public ProjectBuilder getProjectBuilder() {
        return projectBuilder;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public List<String> getUiFroms() {
        return uiFroms;
    }

    public static class ProjectBuilder {

        private final String dir;

        public ProjectBuilder(final String dir) {
            this.dir = dir;
        }

        public String getDir() {
            return dir;
        }
    }
}
