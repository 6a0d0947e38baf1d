// Stand-in for the maker's hope.common model, which is not to be had: one method of a service.
package hope.common.service.api;

import hope.common.proto.swagger.Operation;

public class ServiceMethod {

    private String name;
    private String description;
    private String path;
    private HttpMethod httpMethod;
    private String requestRef;
    private String responseRef;
    private boolean requestStreaming;
    private boolean responseStreaming;
    private Operation schema;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getRequestRef() {
        return requestRef;
    }

    public String getResponseRef() {
        return responseRef;
    }

    public boolean isRequestStreaming() {
        return requestStreaming;
    }

    public boolean isResponseStreaming() {
        return responseStreaming;
    }

    public Operation getSchema() {
        return schema;
    }

    public enum HttpMethod {
        GET, POST, PUT, PATCH, DELETE
    }
}
