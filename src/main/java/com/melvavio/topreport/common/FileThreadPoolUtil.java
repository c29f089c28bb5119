/*
 * Runs file-processing tasks on a single fixed-size thread pool shared by the whole application.
 * The size comes from synFilePool.threadsize in the report configuration, or 10, and is set once
 * when the class loads. Inside an active Spring transaction, execute defers a task until after
 * commit. shutdown stops the pool for good.
 */
package com.melvavio.topreport.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 文件处理线程池管理类
 */
public class FileThreadPoolUtil {

	private static int poolsize = 10;

	private static ExecutorService exec = null;

	static {
		// Reading the configuration here runs ReportConfigUtils' own static load first.
		String ps = ReportConfigUtils.getConfiguration().getString("synFilePool.threadsize");
		try {
			// A missing key gives null and a non-number fails to parse; both keep 10. A value of 0
			// or below parses fine, and newFixedThreadPool then throws IllegalArgumentException,
			// failing class initialization.
			poolsize = Integer.parseInt(ps);
		} catch (Exception e) {
			// 配置无效时使用默认线程数
		}
		exec = Executors.newFixedThreadPool(poolsize);
	}

	public static void execute(final Task t) {
		// Queued inside a transaction, the task starts once the records it updates are committed.
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			// If the transaction rolls back, afterCommit is never called and the task never runs.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				public void afterCommit() {
					exec.execute(t);
				}
			});
			return;
		}
		exec.execute(t);

	}

	public static void shutdown() {
		if (exec != null) {
			// Tasks already queued still run, but any later execute call is rejected with
			// RejectedExecutionException.
			exec.shutdown();
		}

	}

	public static String getServerName() {

		return ReportConfigUtils.getConfiguration().getString("report.serverName");

	}

}
