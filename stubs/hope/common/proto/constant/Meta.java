// Stand-in for the maker's hope.common model, which is not to be had: one entry of an enum, error or authority component.
package hope.common.proto.constant;

public class Meta {

    private String title;
    private int code;
    private String message;
    private String message2;
    private boolean deprecated;
    private Error error;

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage2() {
        return message2;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public Error getError() {
        return error;
    }
}
