package com.beldarel.bbreader.modules.reader.bbkextension;

/**
 * Pairs a value with a counter of its users. BBKFilesPool uses it to decide when a shared file can
 * be disposed.
 */
public class RefCountType<T> {
	
	/**
	 * Starts at 0. The pool increments it once on insert.
	 */
	private int refCount;
	private T value;
	
	
	
	public RefCountType(T value) {
		this.value = value;
	}
	/**
	 * @return the refCount
	 */
	public int getRefCount() {
		return refCount;
	}
	/**
	 * @param refCount the refCount to set
	 */
	public void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	public T getValue() {
		return value;
	}
	public void setValue(T value) {
		this.value = value;
	}
	
	/**
	 * The count is synchronized on this holder, so concurrent opens and releases don't lose an
	 * update.
	 */
	public synchronized int increaseAndGet() {
		return ++refCount;
	}
	
	public synchronized int decreaseAndGet() {
		return --refCount;
	}
}
