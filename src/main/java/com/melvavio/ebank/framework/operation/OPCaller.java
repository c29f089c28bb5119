package com.melvavio.ebank.framework.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;

import org.springframework.dao.DataAccessException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs the operation registered as a Spring bean under an id: beforeProc, execute and afterProc
 * in one transaction. Any exception rolls the transaction back and reaches the caller as a
 * CommonException, except Spring's data access exceptions, which callers catch by their type.
 */
public class OPCaller {

	public static void call(String id, final OperationContext context) throws CommonException {
		final BaseOperation operation = (BaseOperation) ApplicationContextUtils.getBean(id);
		TransactionTemplate template = new TransactionTemplate(
				ApplicationContextUtils.getContext().getBean(PlatformTransactionManager.class));
		try {
			template.execute(new TransactionCallbackWithoutResult() {
				protected void doInTransactionWithoutResult(TransactionStatus status) {
					try {
						operation.beforeProc(context);
						operation.execute(context);
						operation.afterProc(context);
					} catch (CommonException e) {
						throw new OperationFailure(e);
					}
				}
			});
		} catch (OperationFailure e) {
			throw (CommonException) e.getCause();
		} catch (DataAccessException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new CommonException(String.valueOf(e.getMessage()), e);
		}
	}

	private static class OperationFailure extends RuntimeException {

		private static final long serialVersionUID = 1L;

		OperationFailure(CommonException cause) {
			super(cause);
		}
	}
}
