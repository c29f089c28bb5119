package com.melvavio.topreport.adhoc.exception;

/**
 * 即席查询运行时异常
 * @version v1.0
 */
public class AdhocRuntimeException extends RuntimeException {
    /**
     * SVUID
     */
    private static final long serialVersionUID = 8191693668209827417L;

    /**
     * 空构造函数
     */
    public AdhocRuntimeException() {
        super();
    }

    /**
     * 采用Throwable构造异常
     * @param e 目标异常对象
     */
    public AdhocRuntimeException(Throwable e) {
        // This is unchecked, so ExpressionEngine.eval can pass an SQLException out without
        // declaring a checked exception in its signature.
        super(e);
    }

    /**
     * 采用可读字符串构造异常
     * @param msg 异常信息
     */
    public AdhocRuntimeException(String msg) {
        super(msg);
    }

    /**
     * 采用异常信息，和异常链构造异常信息
     * @param msg 异常信息
     * @param e 异常链
     */
    public AdhocRuntimeException(String msg, Throwable e) {
        super(msg, e);
    }
}
