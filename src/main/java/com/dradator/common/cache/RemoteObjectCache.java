/*
 * Singleton that fetches an object's serialized form from a URL through the app-token download
 * cache and fills a caller-supplied IDataSerializable from it, reporting success through a Boolean
 * callback.
 */
package com.dradator.common.cache;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.data.IDataSerializable;
import com.dradator.common.io.FileToolkit;

public class RemoteObjectCache {

	public static final RemoteObjectCache Instance = new RemoteObjectCache();
	private RemoteObjectCache() {
	}
	
	private FlexDownloadCache downloader = FlexDownloadCache
			.getInstance(AppBase.AppTokenName);

	public void getRemoteObjectAsync(final String url, final IDataSerializable refData,
			final Action<Boolean> onCompleted) throws Exception {
		// Any existing file is parsed regardless of age, and the callback then runs on the
		// caller's thread, whereas after a download it runs on a pool thread.
		if (downloader.tryGetCache(url) != null) {
			onCompleted.execute(parseCached(url, refData));
		} else {
			// Completes on a download pool thread
			downloader.downloadAndCache(url,
					new Action<Boolean>() {
						@Override
						public void execute(Boolean isSuccess) {
							onCompleted.execute(isSuccess && parseCached(url, refData));
						}
					});
		}

	}

	/** Fills refData from the cached copy of url; false when it can't be read or parsed. */
	private boolean parseCached(String url, IDataSerializable refData) {
		try {
			byte[] raw = FileToolkit.readFileToRaw(downloader.tryGetCache(url));
			refData.parseFromRaw(raw);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
