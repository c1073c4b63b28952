/*
 * Creates a fixed pool of five worker threads at construction.
 */
package com.evmerel.wjc.bbreader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncReader {
	private Executor mPool;
	
	public AsyncReader() {
		mPool = Executors.newFixedThreadPool(5);
	}
}
