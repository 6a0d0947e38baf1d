// Stand-in for the maker's hope.common model, which is not to be had: a path, query or header parameter.
package hope.common.proto.swagger;

public class Parameter {

    private String name;
    private In in;
    private boolean plural;
    private JSONSchema schema;

    public String getName() {
        return name;
    }

    public In getIn() {
        return in;
    }

    public boolean isPlural() {
        return plural;
    }

    public JSONSchema getSchema() {
        return schema;
    }

    public enum In {
        QUERY, PATH, HEADER
    }
}
