/*
 * Process-wide bitmap cache keyed by drawable resource id or by file path, storing each loaded
 * bitmap in a RelaySoftReference together with the action that produced it. Local lookups load and
 * store on a miss. Remote lookups resolve a URL to a local file through the default
 * FlexDownloadCache, downloading first if needed, and then go through the file-path cache.
 */
package com.dradator.common.cache;

import android.graphics.Bitmap;

import com.dradator.common.Action;
import com.dradator.common.GetImageFileResultAction;
import com.dradator.common.GetResDrawableResultAction;
import com.dradator.common.RelaySoftReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	public static final BitmapCache Instance = new BitmapCache();

	// Synchronized, since downloads fill them on pool threads while the UI thread reads them.
	private Map<String, RelaySoftReference<Bitmap>> imgRepo = Collections.synchronizedMap(new HashMap<String, RelaySoftReference<Bitmap>>());

	private Map<Integer, RelaySoftReference<Bitmap>> resImgRepo = Collections.synchronizedMap(new HashMap<Integer, RelaySoftReference<Bitmap>>());

	public Bitmap getEmbedImageOrCache(Integer resId) {
		Bitmap img;
		// The contains check and the put are separate calls, so two threads missing together may
		// each load the image; the later put replaces the earlier entry.
		if (resImgRepo.containsKey(resId)) {
			img = resImgRepo.get(resId).getObj();
		} else {
			GetResDrawableResultAction getAction = new GetResDrawableResultAction(
					resId);
			img = getAction.execute();
			resImgRepo.put(resId, new RelaySoftReference<Bitmap>(img, getAction));
		}
		return img;
	}

	public Bitmap getFileImageOrCache(String path) {
		Bitmap img;
		if (imgRepo.containsKey(path)) {
			img = imgRepo.get(path).getObj();
		} else {
			GetImageFileResultAction getAction = new GetImageFileResultAction(
					path);
			img = getAction.execute();
			imgRepo.put(path, new RelaySoftReference<Bitmap>(img, getAction));
		}
		return img;
	}

	/**
	 * Reads a hit from the path cache, but on a miss loads the file without storing it, so
	 * repeated misses reload each time.
	 */
	public Bitmap getFileImageWithoutReadonlyCache(String path) {
		Bitmap img;
		if (imgRepo.containsKey(path)) {
			img = imgRepo.get(path).getObj();
		} else {
			GetImageFileResultAction getAction = new GetImageFileResultAction(
					path);
			img = getAction.execute();
		}
		return img;
	}

	// Try download from remote and cache it locally
	public void getRemoteImageOrCache(final String url,
			final Action<Bitmap> onCompleted) throws Exception {
		// A local copy counts regardless of age here, since FlexDownloadCache's expiry check is
		// not applied, and onCompleted then runs on the calling thread.
		String cachedPath = FlexDownloadCache.Instance.tryGetCache(url);
		if (cachedPath != null) {
			Bitmap bitmap = getFileImageOrCache(cachedPath);
			onCompleted.execute(bitmap);
		} else {
			// Completes on a download pool thread
			FlexDownloadCache.Instance.downloadAndCache(url,
					new Action<Boolean>() {
						@Override
						public void execute(Boolean isSuccess) {
							// onCompleted runs only on success; a failed download produces no
							// callback.
							if (isSuccess) {
								String localPath = FlexDownloadCache.Instance
										.getCachePath(url);
								Bitmap bitmap = getFileImageOrCache(localPath);
								onCompleted.execute(bitmap);
							}
						}

					});
		}

	}
}
