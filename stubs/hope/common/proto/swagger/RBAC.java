// Stand-in for the maker's hope.common model, which is not to be had: role based access settings.
package hope.common.proto.swagger;

import java.util.List;

public class RBAC {

    private List<String> authorities;
    private List<String> roles;
    private Combinator combinator;
    private PredefinedRoleChecker predefinedRoleChecker;

    public List<String> getAuthorities() {
        return authorities;
    }

    public List<String> getRoles() {
        return roles;
    }

    public Combinator getCombinator() {
        return combinator;
    }

    public PredefinedRoleChecker getPredefinedRoleChecker() {
        return predefinedRoleChecker;
    }

    public enum Combinator {
        AND, OR
    }

    public enum PredefinedRoleChecker {
        PLATFORM, TENANT
    }
}
