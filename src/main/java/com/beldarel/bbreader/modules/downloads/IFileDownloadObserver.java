/*
 * Callbacks for the stages of one file download, each given its DownloadTask; progress reports
 * downloaded and total bytes, and interruption carries the exception.
 */
package com.beldarel.bbreader.modules.downloads;

public interface IFileDownloadObserver {
    void onPreparing(DownloadTask downloadInfo);
    void onPrepared(DownloadTask downloadInfo, long fileSize);
    void onStart(DownloadTask downloadInfo);
    
    void onDownloadProgressChanged(DownloadTask downloadInfo, long bytesDownloaded, long bytesTotal);

	void onCompleted(DownloadTask downloadInfo);
    void onInterrupted(DownloadTask downloadInfo, Exception ex);
}
