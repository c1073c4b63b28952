/*
 * Single-argument callback that the caches use to hand back downloaded or parsed results.
 */
package com.dradator.common;

public interface Action<T> {
	void execute(T arg);
}
