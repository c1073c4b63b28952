/*
 * Starts background downloads of URLs to files. A shared set tracks the URLs in progress, so a
 * request for a URL already downloading is ignored and gets no callback.
 */
package com.beldarel.bbreader.common;

import com.dradator.common.Action;
import com.dradator.common.parallel.ParallelOperator;
import com.dradator.common.remote.HttpConnProxy;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleSuckDownloader {
	public static final SimpleSuckDownloader Instance = new SimpleSuckDownloader();
	public Set<String> downloadingUrls = new CopyOnWriteArraySet<String>();

	public synchronized void downloadAsync(final String url,
			final String path,
			final Action<Boolean> onCompleted) {
		if (!downloadingUrls.contains(url)) {
			downloadingUrls.add(url);
			ParallelOperator.doAsync(new Runnable() {
				@Override
				public void run() {
					boolean hasSuccessful = HttpConnProxy.downloadToFile(url, path);
					onCompleted.execute(hasSuccessful);
					// The URL is released only after onCompleted has run, so a request for the
					// same URL made from inside the callback is dropped.
					downloadingUrls.remove(url);
				}
			});
		}
	}
}
