/*
 * Runs work on a shared static executor, which is created on first use as a cached pool unless
 * optParallel chose another pool first. Exceptions from a Runnable are logged instead of surfacing
 * through its Future. A ResultAction is wrapped the same way, and its value is handed to an
 * IAsyncResult that callers can block on.
 */
package com.dradator.common.parallel;

import com.dradator.common.ResultAction;
import com.dradator.common.log.LogRoot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelOperator  {

	private static ExecutorService esPool;
	
	public static void initOnce(){
		
	}
	
	public static class Opt{
		/**
		 * unlimited threads
		 */
		public static final int CachedThreadPool = 1;
		public static final int Fixed_AutoOptimized = 2;
		public static final int SingleThread = 3;
	}
	
	
	/**
	 * optimize parallel operations
	 * 
	 * @param opt
	 */
	public static void optParallel(int opt) {
		// Any other opt value leaves the current pool as it is.
		switch (opt) {
		case Opt.CachedThreadPool:
			ParallelOperator.esPool = Executors.newCachedThreadPool();
			break;
		case Opt.Fixed_AutoOptimized:
			ParallelOperator.esPool = Executors.newFixedThreadPool(2);
			break;
		case Opt.SingleThread:
			ParallelOperator.esPool = Executors.newFixedThreadPool(1);
			break;
		}
	}

	public static Future<?> doAsync(final Runnable task) {
		if (esPool == null) {
			optParallel(ParallelOperator.Opt.CachedThreadPool);
		}

		return esPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					task.run();
				} catch (Exception ex) {
					LogRoot.getLogger().error(ex);
				}
			}
		});
	}

	/**
	 * Returns at once; the waiter is filled when the task finishes on the pool.
	 */
	public static <X> IAsyncResult<X> doAsync(final ResultAction<X> action) {
		final IAsyncResult<X> waiter = new IAsyncResult<X>();
		doAsync(new Runnable() {

			@Override
			public void run() {
				// An exception goes to the logger, and the waiter then gets null.
				X result = null;
				try {
					result = action.execute();
				} finally {
					// Done in finally so that waiters wake even when execute throws; that
					// exception then reaches the outer Runnable, which logs it.
					waiter.setResult(result);
				}
			}
		});
		return waiter;
	}

}
