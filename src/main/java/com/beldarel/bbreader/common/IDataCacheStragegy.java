package com.beldarel.bbreader.common;

/**
 * Read-only view of a data cache's load state, with needLoadNow deciding whether to load.
 */
public interface IDataCacheStragegy {
	boolean hasDataExpired();

	boolean hasLastLoadCompleted();

	boolean hasLoadError();

	boolean hasLoading();

	boolean needLoadNow();
}
