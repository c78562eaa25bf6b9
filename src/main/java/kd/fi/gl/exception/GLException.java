/*
 * A business exception that passes an error code and its message arguments straight to
 * KDBizException.
 */
package kd.fi.gl.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 总账业务异常
 */
public class GLException extends KDBizException {

    private static final long serialVersionUID = -2093470581208962145L;

    public GLException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
