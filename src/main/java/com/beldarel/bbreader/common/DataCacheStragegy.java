/*
 * Holds four load-state flags that callers set from outside, and decides from them whether a load
 * should start. The has* and isHas* getters read the same fields.
 */
package com.beldarel.bbreader.common;

public class DataCacheStragegy implements IDataCacheStragegy {
	private boolean hasDataExpired;
	private boolean hasLastLoadCompleted;
	private boolean hasLoadError;
	private boolean hasLoading;

	@Override
	public boolean hasDataExpired() {
		return hasDataExpired;
	}

	@Override
	public boolean hasLastLoadCompleted() {
		return hasLastLoadCompleted;
	}

	@Override
	public boolean hasLoadError() {
		return hasLoadError;
	}

	@Override
	public boolean hasLoading() {
		return hasLoading;
	}

	// getters & setters

	public boolean isHasDataExpired() {
		return hasDataExpired;
	}

	public void setHasDataExpired(boolean hasDataExpired) {
		this.hasDataExpired = hasDataExpired;
	}

	public boolean isHasLastLoadCompleted() {
		return hasLastLoadCompleted;
	}

	public void setHasLastLoadCompleted(boolean hasLastLoadCompleted) {
		this.hasLastLoadCompleted = hasLastLoadCompleted;
	}

	public boolean isHasLoadError() {
		return hasLoadError;
	}

	public void setHasLoadError(boolean hasLoadError) {
		this.hasLoadError = hasLoadError;
	}

	public boolean isHasLoading() {
		return hasLoading;
	}

	public void setHasLoading(boolean hasLoading) {
		this.hasLoading = hasLoading;
	}

	@Override
	public boolean needLoadNow() {
		// A load already in progress always blocks a new one. Otherwise expiry, an unfinished last
		// load or an error each trigger a load. A new instance has every flag false, so it asks
		// for a load because no load has completed.
		return !hasLoading() && (hasDataExpired() || !hasLastLoadCompleted() || hasLoadError());
	}

}
