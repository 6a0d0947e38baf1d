// Stand-in for the maker's hope.common model, which is not to be had: a service of an API module.
package hope.common.service.api;

import java.util.List;

public class Service {

    private String clzName;
    private String name;
    private String description;
    private String protoFrom;
    private List<ServiceMethod> items;

    public String getClzName() {
        return clzName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProtoFrom() {
        return protoFrom;
    }

    public List<ServiceMethod> getItems() {
        return items;
    }
}
