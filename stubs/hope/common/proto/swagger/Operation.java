// Stand-in for the maker's hope.common model, which is not to be had: the OpenAPI operation of a service method.
package hope.common.proto.swagger;

import java.util.List;

public class Operation {

    private List<Parameter> parameters;
    private boolean pageable;
    private boolean outputPlural;
    private Authorization authorization;

    public List<Parameter> getParameters() {
        return parameters;
    }

    public boolean isPageable() {
        return pageable;
    }

    public boolean isOutputPlural() {
        return outputPlural;
    }

    public Authorization getAuthorization() {
        return authorization;
    }
}
