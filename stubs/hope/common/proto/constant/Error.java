// Stand-in for the maker's hope.common model, which is not to be had: the error details of an error enum entry.
package hope.common.proto.constant;

public class Error {

    private String tips;
    private Phase phase;
    private Severity severity;
    private HttpStatus httpStatus;

    public String getTips() {
        return tips;
    }

    public Phase getPhase() {
        return phase;
    }

    public Severity getSeverity() {
        return severity;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public enum Phase {
        CONTROLLER, SERVICE, DOMAIN, INFRA
    }

    public enum Severity {
        INFO, WARN, ERROR, FATAL
    }

    public static class HttpStatus {

        private int code;

        public int getCode() {
            return code;
        }
    }
}
