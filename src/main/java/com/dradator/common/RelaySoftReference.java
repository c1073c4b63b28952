/*
 * The object is held softly, so the garbage collector may clear it under memory pressure; getObj
 * then rebuilds it with the ResultAction.
 */
package com.dradator.common;

import java.lang.ref.SoftReference;

/**
 * A soft reference that reloads its object through the action that made it once it was collected.
 */
public class RelaySoftReference<T> {
	private SoftReference<T> ref;
	private final ResultAction<T> reloadAction;

	public RelaySoftReference(T obj, ResultAction<T> reloadAction) {
		this.ref = new SoftReference<T>(obj);
		this.reloadAction = reloadAction;
	}

	public synchronized T getObj() {
		T obj = ref.get();
		// Synchronized, so only one reload runs at a time. A reload that returns null is stored
		// too, and the next call reloads again.
		if (obj == null) {
			obj = reloadAction.execute();
			ref = new SoftReference<T>(obj);
		}
		return obj;
	}
}
