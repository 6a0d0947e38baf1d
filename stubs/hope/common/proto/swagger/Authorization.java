// Stand-in for the maker's hope.common model, which is not to be had: the authorization of a service method.
package hope.common.proto.swagger;

public class Authorization {

    private boolean anonymous;
    private RBAC rbac;
    private LowLimitRiskyMode lowLimitRiskyMode;

    public boolean isAnonymous() {
        return anonymous;
    }

    public RBAC getRbac() {
        return rbac;
    }

    public LowLimitRiskyMode getLowLimitRiskyMode() {
        return lowLimitRiskyMode;
    }

    public enum LowLimitRiskyMode {
        LOGIN, ACTIVE
    }
}
