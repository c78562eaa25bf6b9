/*
 * Two shared error codes whose message is just the single argument that fills %s.
 */
package kd.fi.gl.exception;

import kd.bos.exception.ErrorCode;

/**
 * 总账错误码
 */
public class GLErrorCode {

    public static final ErrorCode common = new ErrorCode("GL_COMMON", "%s");

    public static final ErrorCode SYS_ERR = new ErrorCode("GL_SYS_ERR", "%s");
}
