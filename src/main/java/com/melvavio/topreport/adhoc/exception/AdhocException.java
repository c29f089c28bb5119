package com.melvavio.topreport.adhoc.exception;

/**
 * 即席查询异常
 * @version v1.0
 */
public class AdhocException extends Exception {
    /**
     * SVUID
     */
    private static final long serialVersionUID = 8191693668209827417L;

    /**
     * 空构造函数
     */
    public AdhocException() {
        super();
    }

    /**
     * 采用Throwable构造异常
     * @param e 目标异常对象
     */
    public AdhocException(Throwable e) {
        // The message becomes the cause's toString(), as Exception(Throwable) sets it, so logs
        // still show the original error text.
        super(e);
    }

    /**
     * 采用可读字符串构造异常
     * @param msg 异常信息
     */
    public AdhocException(String msg) {
        super(msg);
    }

    /**
     * 采用异常信息，和异常链构造异常信息
     * @param msg 异常信息
     * @param e 异常链
     */
    public AdhocException(String msg, Throwable e) {
        super(msg, e);
    }
}
