/*
 * Keeps one lazily created fixed-size executor that jobs share. Callers submit work through
 * execute or invokeAll and stop the executor with shutdown.
 */
package com.melvavio.topreport.common;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportThreadPool {

    private static ReportThreadPool INSTANCE;

    private ExecutorService pool;

    public static ReportThreadPool getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportThreadPool();
        }
        return INSTANCE;
    }

    private ReportThreadPool() {
        // Uses the larger of the configured adhoc.print.thread value and the processor count. A
        // setting of 4 on an 8-core machine gives 8 threads.
        int nThreads = Math.max(ReportConfigUtils.getConfiguration().getInt(
                "adhoc.print.thread"), Runtime.getRuntime()
                .availableProcessors());
        pool = Executors.newFixedThreadPool(nThreads);
    }

    /**
     * @see java.util.concurrent.Executor#execute(java.lang.Runnable)
     */
    public void execute(Runnable job) {
        pool.execute(job);
    }

    public void invokeAll(Collection<Callable<Object>> tasks) {
        try {
            // Blocks until every task has finished. The returned futures are dropped, so task
            // results and exceptions are not seen here. An interrupt is rethrown as
            // AdhocRuntimeException.
            pool.invokeAll(tasks);
        } catch (InterruptedException e) {
            throw new AdhocRuntimeException(e);
        }
    }

    /**
     * @see ExecutorService#shutdown()
     */
    public void shutdown() {
        pool.shutdown();
    }
}
