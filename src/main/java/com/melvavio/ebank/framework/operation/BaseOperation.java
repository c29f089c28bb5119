package com.melvavio.ebank.framework.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;

/**
 * A unit of business work, registered as a Spring bean and run by {@link OPCaller}.
 */
public abstract class BaseOperation {

	public abstract void beforeProc(OperationContext context) throws CommonException;

	public abstract void execute(OperationContext context) throws CommonException;

	public abstract void afterProc(OperationContext context) throws CommonException;
}
