package com.dradator.common.parallel;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Asyn operating result
 * 
 *
 * @param <T>
 */
public class IAsyncResult<T>  {
	private T result ;
	// set once the result has been delivered, so a late waiter does not block
	private boolean done ;
	private ReentrantLock locker ;
	private Condition condition ;
	public IAsyncResult(){
		locker = new ReentrantLock(false) ;
		condition = locker.newCondition() ;
	}
	/**
	 * wait for the operation result
	 * @return
	 * @throws InterruptedException
	 */
	public T waitForResult() throws InterruptedException{
		locker.lock() ;
		try {
			// The loop guards against spurious wakeups. If the result was set before this call, it
			// returns at once.
			while (!done) {
				condition.await() ;
			}
			return result ;
		} finally {
			locker.unlock() ;
		}
	}
	/**
	 * wait for the operation result
	 * @return
	 * @throws InterruptedException
	 */
	public T waitForResult(long millis) throws InterruptedException{
		locker.lock() ;
		try {
			// Waits at most millis, once. If time runs out, it returns whatever result holds,
			// which is null when unset.
			if (!done) {
				condition.await(millis,TimeUnit.MILLISECONDS) ;
			}
			return result ;
		} finally {
			locker.unlock() ;
		}
	}
	public void setResult(T result){
		locker.lock() ;
		try {
			this.result = result ;
			// done is set under the lock before signalling, so waiters that arrive later do not
			// block.
			done = true ;
			condition.signalAll() ;
		} finally {
			locker.unlock() ;
		}
	}
}
