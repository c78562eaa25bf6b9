// Stand-in for the report platform (error code): only the members this module calls.
package kd.bos.exception;

/** An error code and its message pattern (String.format). */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
