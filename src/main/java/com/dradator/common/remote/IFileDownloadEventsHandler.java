package com.dradator.common.remote;

/**
 * Events handler of a singal file download
 * 
 *
 */
public interface IFileDownloadEventsHandler{
	// singal file download event handler ------------------------
	public void onStart() ;
	public void onPrepared(long fileSize) ;
	/**
	 * cause is null for a cancel and set for a failure or a non-2xx HTTP code.
	 */
	public void onInterrupted(Exception cause) ;
	public void onDownloadProgressChanged(long downloadSize, long totalSize) ;
	/**
	 * Polled before the request, after it, and before each buffer write; false ends the download
	 * with onInterrupted(null).
	 */
	public  boolean allowDownload() ;
	public void onCompleted() ;
	void onPreparing() ;
	public ChannelObjects getChannelObjects() ;
	public void setChannelObjects(ChannelObjects channelObjects) ;
	boolean hasActived() ;
	void setHasActived(boolean actived) ;
 
}
