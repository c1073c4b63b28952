/*
 * RelaySoftReference uses this to rebuild an object that was collected.
 */
package com.dradator.common;

/**
 * An action that produces a result.
 */
public interface ResultAction<T> {
	T execute();
}
