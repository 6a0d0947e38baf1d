// Stand-in for the maker's hope.common model, which is not to be had: a project's authority settings.
package hope.common.meta.project;

public class ProjectAuthority {

    /** Added to the code of each authority entry. */
    private long codePrefix;

    public long getCodePrefix() {
        return codePrefix;
    }
}
