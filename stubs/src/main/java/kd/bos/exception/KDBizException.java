// Stand-in for the report platform (business exception): only the members this module calls.
package kd.bos.exception;

/** A business error; the message is the error code's pattern formatted with the arguments. */
public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getCode() + ": " + cause : format(errorCode, args), cause);
    }

    private static String format(ErrorCode errorCode, Object... args) {
        return args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args);
    }
}
