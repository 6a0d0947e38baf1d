// Stand-in for the maker's hope.common model, which is not to be had: the project settings of one API module.
package hope.common.meta.project;

public class Project {

    private String apiRoot;
    private String packageName;
    private String name;
    private String application;
    private String artifact;
    private String domain;
    private String module;
    private String persistence;
    private ProjectAuthority authority;

    public String getApiRoot() {
        return apiRoot;
    }

    public void setApiRoot(String apiRoot) {
        this.apiRoot = apiRoot;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getArtifact() {
        return artifact;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getPersistence() {
        return persistence;
    }

    public void setPersistence(String persistence) {
        this.persistence = persistence;
    }

    public ProjectAuthority getAuthority() {
        return authority;
    }

    public void setAuthority(ProjectAuthority authority) {
        this.authority = authority;
    }
}
