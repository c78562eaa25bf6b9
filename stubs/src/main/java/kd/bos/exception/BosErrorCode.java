// Stand-in for the report platform (platform error codes): only the members this module calls.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "系统异常");
}
