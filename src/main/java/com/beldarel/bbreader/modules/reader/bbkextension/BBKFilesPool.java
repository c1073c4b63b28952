/*
 * Keeps one opened BBKFile per URI, with a reference count, so several users share the same
 * instance. openSync and openAsync reuse a pooled file and increment its count, or construct a new
 * one and pool it with a count of 1. Each successful open is matched by one releaseSync, which
 * decrements the count and disposes and unpools the file at zero. The map is guarded by the pool's
 * monitor; construction of a new file runs outside it.
 */
package com.beldarel.bbreader.modules.reader.bbkextension;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.ParallelOperator;
import com.beldarel.snrs.bbk.BBKFile;

import java.util.HashMap;
import java.util.Map;

public class BBKFilesPool implements
		IBBKFilesPool{
	
	/**
	 * Maps a BBK URI to its shared file and reference count; only read or written under the pool's
	 * lock.
	 */
	private Map<String, RefCountType<BBKFile>> bbkFileDictionary = new HashMap<String, RefCountType<BBKFile>>();
	
	@Override
	public void openAsync(final String bbkPathUri, final Action<RemoteResult<BBKFile>> callback) {
		RefCountType<BBKFile> refType = null;
		// On a cache hit the callback runs synchronously while the pool's lock is still held.
		synchronized (this) {
			refType = tryGetFromPool(bbkPathUri);
			if (refType != null) {
				refType.increaseAndGet();
				RemoteResult<BBKFile> result = new RemoteResult<BBKFile>();
				result.setResult(refType.getValue());
				callback.execute(result);
				return;
			}
		}

		// On a miss, construction and the callback run on a background thread. A constructor
		// failure is delivered as the result's error, and nothing is pooled.
		ParallelOperator.doAsync(new Runnable() {
			
			@Override
			public void run() {
				RemoteResult<BBKFile> result = new RemoteResult<BBKFile>();
				try {
					BBKFile bbkFile = new BBKFile(bbkPathUri);
					result.setResult(bbkFile);
					
					addBBKFile2Pool(bbkFile);
					
				} catch(Exception ex) {
					result.setError(ex);
					LogRoot.getDebugLogger().error(ex);
				}
				
				callback.execute(result);
			}
		});

	}

	@Override
	public synchronized void releaseSync(BBKFile bbkFile) {

		String bbkPathUri = bbkFile.getBBKUri();
		if (!bbkFileDictionary.containsKey(bbkPathUri)) {
			bbkFile.dispose();
		} else {
			// expect source equals to cached bbkfile
			RefCountType<BBKFile> refCountType = bbkFileDictionary.get(bbkPathUri);
			BBKFile cachedBBKFile = refCountType.getValue();
			if (cachedBBKFile != bbkFile) {
				LogRoot.getDebugLogger().error("cached bbkfile instance hot hit when BBKFilesPool.releaseBBK!");
				bbkFile.dispose();
			} else {
				int refCount = refCountType.decreaseAndGet();
				// For example, a count of 1 drops to 0 here, which disposes the file and removes
				// its entry.
				if (refCount <= 0) {
					cachedBBKFile.dispose();
					bbkFileDictionary.remove(bbkPathUri);
					
					LogRoot.getDebugLogger().error("cached bbkfile instance released because of nobody using it now");
				}
			}
		}
	}
	
	private synchronized void addBBKFile2Pool(BBKFile bbkFile) {
		// The count starts at 1 for the caller that constructed the file.
		RefCountType<BBKFile> refCountType = new RefCountType<BBKFile>(bbkFile);
		refCountType.increaseAndGet();
		bbkFileDictionary.put(bbkFile.getBBKUri(), refCountType);
	}
	
	private synchronized RefCountType<BBKFile> tryGetFromPool(String bbkPathUri) {
		if (!bbkFileDictionary.containsKey(bbkPathUri)) {
			return null;
		}
		else {
			return bbkFileDictionary.get(bbkPathUri);
		}
	}
	
	@Override
	public BBKFile openSync(String bbkPathUri) {
		synchronized (this) {
			RefCountType<BBKFile> refCountType = tryGetFromPool(bbkPathUri);
			if (refCountType != null) {
				refCountType.increaseAndGet();
				return refCountType.getValue();
			}
		}

		RemoteResult<BBKFile> result = new RemoteResult<BBKFile>();
		try {
			BBKFile bbkFile = new BBKFile(bbkPathUri);
			try {
				result.setResult(bbkFile);
				addBBKFile2Pool(bbkFile);
				return bbkFile;
			} catch(Exception ex) {
				result.setError(ex);
				LogRoot.getDebugLogger().error(ex);
				return bbkFile;
			}
		} catch(Exception ex) {
			result.setError(ex);
			LogRoot.getDebugLogger().error(ex);
		}
		return null;
	}
}
