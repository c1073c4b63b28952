/*
 * Disk cache for downloaded URLs: each URL maps to a file named by the MD5 hash of the URL under a
 * directory on external storage, and a copy counts as fresh for CacheExpiredTime milliseconds
 * after its last modification. Downloads run on a cached thread pool and report through Action
 * callbacks on pool threads, while fresh hits may be answered on the caller's thread. Instances
 * are kept per cache id in a static map, apart from the default Instance.
 */
package com.dradator.common.cache;

import android.os.Environment;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.dradator.common.MD5;
import com.dradator.common.NetworkUtil;
import com.dradator.common.io.StreamToolkit;
import com.dradator.common.log.LogRoot;
import com.dradator.common.remote.HttpConnProxy;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FlexDownloadCache {

	/**
	 * Must be initialized before Instance, which reads it through the private constructor during
	 * static initialization.
	 */
	public static String DEFAULT_CACHE = "default";

	private static Map<String, FlexDownloadCache> _cacheInst = new HashMap<String, FlexDownloadCache>();
	public static final FlexDownloadCache Instance = new FlexDownloadCache();

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes; public and per instance, so callers can change it.
	 */
	public long CacheExpiredTime = 1000 * 60 * 5;// 缓存过期时间(毫秒)

	public static final int LIMIT_CACHE_SIZE = 20 * 1024 * 1024;
	public static final int SUGGEST_CACHE_SIZE = 5 * 1024 * 1024;

	/**
	 * Returns the same instance for repeated ids, creating it on first use; an instance from here
	 * is a different object from Instance even for the default id.
	 */
	public static FlexDownloadCache getInstance(String cacheId) {
		FlexDownloadCache ret;
		if (_cacheInst.containsKey(cacheId)) {
			ret = _cacheInst.get(cacheId);
		} else {
			ret = new FlexDownloadCache(cacheId);
			_cacheInst.put(cacheId, ret);
		}
		return ret;
	}

	private ExecutorService _downloadPool = Executors.newCachedThreadPool();

	public FlexDownloadCache(String cacheId) {
		cacheBaseDir = Environment.getExternalStorageDirectory() + "/";
		cacheBaseDir += cacheId;
	}

	private FlexDownloadCache() {
		this(DEFAULT_CACHE);
	}

	// 获取缓存或下载一份新结果返回
	public void useCacheOrDownloadRawResult(final String url,
			final Action<byte[]> onCompleted) {
		// Everything, including the cache check, runs on a pool thread; a stale copy is served
		// only when the network is unavailable, otherwise control falls through to download, write
		// the cache and return the bytes even if the write fails.
		this._downloadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String path = tryGetCache(url);
					if (path == null) {
					} else {
						File cacheF = new File(path);
						// 本地缓存存在但过期了,如果无网络返回本地缓存
						if (hasCacheExpired(cacheF)) {
							if (NetworkUtil.isNetworkAvailable(AppBase
									.getAppContext())) {
							} else {
								try {
									byte[] raw = StreamToolkit
											.readRawFromFile(cacheF
													.getAbsolutePath());
									onCompleted.execute(raw);
									return;
								} catch (Exception ex) {
									cacheF.delete();
									LogRoot.getLogger().error(ex);
									onCompleted.execute(null);
									return;
								}
							}
						}
						// 本地缓存存在没有过期
						else {
							try {
								byte[] raw = StreamToolkit
										.readRawFromFile(cacheF
												.getAbsolutePath());
								onCompleted.execute(raw);
								return;
							} catch (Exception ex) {
								cacheF.delete();
								LogRoot.getLogger().error(ex);
								return;
							}
						}
					}
					// 下载一份返回
					byte[] raw = HttpConnProxy.downloadData(url);
					try {
						String cachePath = getCachePath(url);
						StreamToolkit.writeRawToFile(raw, cachePath);
					} catch (IOException ex) {
						LogRoot.getLogger().error(ex);
					}
					onCompleted.execute(raw);
				} catch (Exception ex) {
					LogRoot.getLogger().error(ex);
					onCompleted.execute(null);
				}
			}
		});

	}

	public void useCacheOrDownloadResult(final String url,
			final Action<byte[]> onCompleted) {
		// Unlike the raw variant, checks and reads a fresh copy on the caller's thread and ignores
		// network state, so a stale copy is always replaced by a download whose callback re-reads
		// the written file.
		String path = tryGetCache(url);
		if (path == null) {
			// 去下载更新本地缓存
		} else {
			File cacheF = new File(path);
			// 本地缓存存在但过期了则引导去更新下载
			if (hasCacheExpired(cacheF)) {
			}
			// 本地缓存存在没有过期，去读本地的
			else {
				try {
					byte[] raw = StreamToolkit.readRawFromFile(cacheF
							.getAbsolutePath());
					onCompleted.execute(raw);
					return;
				} catch (Exception ex) {
					cacheF.delete();
					LogRoot.getLogger().error(ex);
					onCompleted.execute(null);
					return;
				}
			}
		}
		// 下载到缓存文件
		downloadAndCache(url, new Action<Boolean>() {
			@Override
			public void execute(Boolean hasCached) {
				if (hasCached == false) {
					onCompleted.execute(null);
				} else {
					String path = tryGetCache(url);
					File cacheF = new File(path);
					try {
						// 请注意在大文件时要换个读法
						byte[] raw = StreamToolkit.readRawFromFile(cacheF
								.getAbsolutePath());
						onCompleted.execute(raw);
					} catch (Exception ex) {
						cacheF.delete();
						LogRoot.getLogger().error(ex);
						onCompleted.execute(null);
					}
				}
			}
		});
	}

	/**
	 * Returns a fresh cached path synchronously without calling onCompleted; otherwise returns
	 * null, and onCompleted later reports the download result from a pool thread.
	 */
	public String useCacheOrDownload(String url, Action<Boolean> onCompleted) {
		String path = tryGetCache(url);
		if (path == null) {
			// 去下载更新本地缓存
		} else {
			File cacheF = new File(path);
			// 本地缓存存在但过期了则引导去更新下载
			if (hasCacheExpired(cacheF)) {

			}
			// 本地缓存存在没有过期，去读本地的
			else {
				return path;
			}
		}
		// 下载到缓存文件
		downloadAndCache(url, onCompleted);
		return null;
	}

	public String tryGetCache(String url) {
		String path = getCachePath(url);
		File f = new File(path);
		if (f.exists() && f.isFile()) {
			return path;
		} else {
			return null;
		}
	}

	public void downloadAndCache(final String url,
			final Action<Boolean> onCompleted) {

		this._downloadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					String path = getCachePath(url);
					boolean isSuccess = HttpConnProxy.downloadToFile(url, path);
					onCompleted.execute(isSuccess);
				} catch (Exception ex) {
					LogRoot.getLogger().error(ex);
					onCompleted.execute(false);
				}

			}

		});

	}

	public String getRandomTempPathSalt() {

		return new Date().getTime() + "";

	}

	/**
	 * Creates the base directory as a side effect, so even a lookup that finds nothing leaves it
	 * on disk.
	 */
	public String getCachePath(String url) {
		File dir = new File(cacheBaseDir);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		String hash = MD5.getMD5Str(url);
		return this.cacheBaseDir + "/" + hash;
	}

	private String cacheBaseDir;

	public String getCacheBaseDir() {
		return cacheBaseDir;
	}

	public void setCacheBaseDir(String cacheBaseDir) {
		this.cacheBaseDir = cacheBaseDir;
	}

	/**
	 * Sums only direct children's lengths without descending into subdirectories; a missing or
	 * unlistable dir gives 0.
	 */
	public long getDirSize(String dir) {
		File df = new File(dir);
		File[] files = df.listFiles();
		long ret = 0;
		if (files == null) {
			return ret;
		}
		for (File f : files) {
			ret += f.length();
		}
		return ret;

	}

	// 判断是否缓存过期了
	private boolean hasCacheExpired(File cacheF) {
		// A missing file counts as expired; with the default five minutes, a file modified 299 s
		// ago is fresh and one modified 301 s ago is stale.
		boolean ret = true;
		if (cacheF.exists()) {
			long interval = System.currentTimeMillis() - cacheF.lastModified();
			if (interval <= this.CacheExpiredTime) {
				ret = false;
			}
		}
		return ret;
	}

	public void deleteCache(String url) {
		String path = tryGetCache(url);
		if (path == null) {
			return;
		}
		File pathF = new File(path);
		if (pathF.exists()) {
			pathF.delete();
		}

	}

	public void invaldeCache(String url) {
		String path = tryGetCache(url);
		if (path != null) {
			File f = new File(path);
			f.delete();
		}
	}

}
