package hope.proto.ui.beans;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The UI configuration file of a project, written back after each run with buildTime and protos.
 */
public class UIConfiguration {

    public String buildTime;

    /** The file this configuration was read from, relative to the project directory. */
    @JsonIgnore
    public String _resourceName;

    private List<ProjectDomainView> protos;
    private List<App> apps;

    public List<ProjectDomainView> getProtos() {
        return protos;
    }

    public void setProtos(final List<ProjectDomainView> protos) {
        this.protos = protos;
    }

    public List<App> getApps() {
        return apps;
    }

    /**
     * An app under the project directory; viewDir and routerDir are relative to dir.
     */
    public static class App {

        private String dir;
        private String viewDir;
        private String routerDir;
        private String i18nPrefix;

        public String getDir() {
            return dir;
        }

        public String getViewDir() {
            return viewDir;
        }

        public String getRouterDir() {
            return routerDir;
        }

        public String getI18nPrefix() {
            return i18nPrefix;
        }
    }
}
