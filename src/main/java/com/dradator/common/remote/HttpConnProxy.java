/*
 * HTTP download helpers: downloadToFile saves a response body to a file with the Apache client,
 * downloadData reads a body into memory with HttpURLConnection, and downloadToFileContinue resumes
 * a partial file with a Range request. All three use a 15 s connect timeout, a 30 s read timeout
 * and a 40 KiB copy buffer. Failures are logged and reported as false, null or an onInterrupted
 * call rather than thrown. The two file downloads expose a ChannelObjects while the body is open,
 * so another thread can abort the transfer.
 */
package com.dradator.common.remote;

import com.dradator.common.Action;
import com.dradator.common.log.LogRoot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnProxy {
	public static final int NetworkTransferBufSize = 40 * 1024;
	private static final int OPT_CONNECT_TIMEOUT = 15000;
	private static final int OPT_READ_TIMEOUT = 30000;
	private static final String CriticalUserAgent = "sa_browser_ppe" ;
	/**
	 * download
	 * 
	 * @param url
	 * @param path
	 * @return
	 */
	public static boolean downloadToFile(String url, String path,
			Action<ChannelObjects> onChannelPrepared) {
		try {
			long st = System.currentTimeMillis();
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					OPT_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters,
					OPT_READ_TIMEOUT);
			HttpGet get = new HttpGet(url);
			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpResponse response = hc.execute(get);
			InputStream is = response.getEntity().getContent();
			// The caller gets the request and stream as soon as the response arrives, so it can
			// abort from another thread while the copy runs.
			if (onChannelPrepared != null) {
				onChannelPrepared.execute(new ChannelObjects(get, is));
			}

			int httpCode = response.getStatusLine().getStatusCode();
			// Codes 200 through 300 count as success; any other code returns false before the file
			// is opened.
			if (httpCode > 300 || httpCode < 200) {

				return false;
			}

			FileOutputStream fos = new FileOutputStream(path);
			try {
				byte[] buf = new byte[NetworkTransferBufSize];
				int nReaded = 0;
				while ((nReaded = is.read(buf)) > 0) {
					fos.write(buf, 0, nReaded);
				}

				long et = System.currentTimeMillis();
				LogRoot.getLogger().info(
						"download " + url + " to " + path + "...cost "
								+ (et - st) + "ms");
				return true;
			} catch (Exception ex) {
				LogRoot.getLogger().error(ex);
				ex.printStackTrace();
				// A copy that fails partway deletes the partly written file.
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			} finally {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				// Passing null tells the caller that the channel has been closed.
				if (onChannelPrepared != null) {
					onChannelPrepared.execute(null);
				}
			}

			return false;
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				LogRoot.getLogger().error(ex);
			} catch (Exception fex) {
			}
			return false;
		}
	}

	public static boolean downloadToFile(String url, String path) {
		return downloadToFile(url, path, null);
	}

	public static byte[] downloadData(String uurl) {
		try {
			long st = System.currentTimeMillis();
			URL url = new URL(uurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(OPT_CONNECT_TIMEOUT);
			conn.setReadTimeout(OPT_READ_TIMEOUT);
			conn.setRequestProperty("User-agent",
					HttpConnProxy.CriticalUserAgent);
			// Same 200 through 300 window as downloadToFile; any other code yields null.
			if (conn.getResponseCode() > 300 || conn.getResponseCode() < 200) {
				return null;
			}

			InputStream is = null;
			try {
				is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[NetworkTransferBufSize];
				int nReaded = 0;
				while ((nReaded = is.read(buf)) > 0) {
					bos.write(buf, 0, nReaded);
				}

				long et = System.currentTimeMillis();
				LogRoot.getLogger().info(
						"download " + uurl + "...cost " + (et - st) + "ms");
				// The whole body is buffered in memory before it is returned.
				return bos.toByteArray();
			} catch (Exception ex) {
				LogRoot.getLogger().error(ex);
				return null;
			} finally {
				if (is != null) {
					is.close();
				}
			}

		} catch (Exception ex) {
			LogRoot.getLogger().error(ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * continue download file
	 * @param url
	 * @param path
	 * @param eventsHandler
	 */
	public static void downloadToFileContinue(
			String url, String path, IFileDownloadEventsHandler eventsHandler) {
		// The handler is marked as used before any check, so it counts as activated even when it
		// is cancelled at once.
		eventsHandler.setHasActived(true) ;
		if (!eventsHandler.allowDownload()) {
			eventsHandler.onInterrupted(null);
			LogRoot.getLogger().info(
					"downloading task caneled...@1" + url);
			return;
		}

		long st = System.currentTimeMillis() ;
		File pathF = new File(path);
		long offset = 0;
		// The length of the existing file is the resume point; a missing path or a directory
		// starts from 0.
		if (pathF.exists() && pathF.isFile()) {
			offset = pathF.length();
		}

		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					OPT_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters,
					OPT_READ_TIMEOUT);

			HttpGet get = new HttpGet(url);
			// Example: 1000 bytes on disk send "bytes=1000-", which asks only for the rest.
			get.addHeader("Range", "bytes=" + offset + "-");

			HttpClient hc = new DefaultHttpClient(httpParameters);

			LogRoot.getLogger().info(
					"downloading begin..." + url);
			eventsHandler.onStart();
			HttpResponse response = hc.execute(get);
			InputStream is = response.getEntity().getContent();
			// Published so another thread can call disconnect; the outer finally clears it on
			// every exit path.
			eventsHandler.setChannelObjects(new ChannelObjects(get, is));
			FileOutputStream fos = null;
			int httpCode = response.getStatusLine().getStatusCode();

			// Second cancel check, made after the response has arrived.
			if (!eventsHandler.allowDownload()) {
				eventsHandler.onInterrupted(null);
				LogRoot.getLogger().info(
						"downloading task caneled...@2" + url);
				return;
			}

			// Here 300 is rejected, while the other two methods accept it.
			if (httpCode >= 300 || httpCode < 200) {
				eventsHandler.onInterrupted(new Exception(
						"http code is not ok..." + httpCode));
				return;
			}

			// A server that ignores the range answers 200 with the whole file, which then replaces
			// the bytes on disk.
			if (httpCode != HttpURLConnection.HTTP_PARTIAL) {
				offset = 0;
			}

			// The entity length covers only the range that was sent; for example, 1000 bytes on
			// disk and a 206 answer of 500 bytes give 1500.
			long totalLength = response.getEntity().getContentLength()
					+ offset;
			eventsHandler.onPrepared(totalLength);

			try {
				// Append mode after a partial answer, so new bytes follow the existing offset.
				fos = new FileOutputStream(path, offset > 0);
				byte[] buf = new byte[NetworkTransferBufSize];
				int nReaded = 0;
				long downloadedSize = offset;
				while ((nReaded = is.read(buf)) > 0) {
					// Checked before each write, so a cancel stops within one buffer; the bytes
					// written so far stay on disk for the next resume.
					if (!eventsHandler.allowDownload()) {
						eventsHandler.onInterrupted(null);
						return;
					}

					fos.write(buf, 0, nReaded);
					downloadedSize += nReaded;
					// downloadedSize starts at the offset, so progress includes the bytes already
					// on disk.
					eventsHandler.onDownloadProgressChanged(downloadedSize,
							totalLength);
				}

			} finally {

				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception ex) {
			LogRoot.getLogger().error(
					"downloadToFileContinue error..." + url);
			LogRoot.getLogger().error(ex);
			eventsHandler.onInterrupted(ex);
			return;
		} finally {
			eventsHandler.setChannelObjects(null);
		}

		// Reached only when the copy loop ends normally; every early return and every exception
		// skips it.
		eventsHandler.onCompleted();
		long et = System.currentTimeMillis();
		LogRoot.getLogger().info(
				"download " + url + " to " + path + "...cost " + (et - st)
						+ "ms");
	}

}
