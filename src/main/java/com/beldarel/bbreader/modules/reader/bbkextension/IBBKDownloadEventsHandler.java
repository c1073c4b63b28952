/*
 * Callbacks for a book download's lifecycle, plus a veto check and storage for the channel of the
 * request in flight. BBKDownloader both implements the interface and fans each call out to its
 * observers.
 */
package com.beldarel.bbreader.modules.reader.bbkextension;

import com.dradator.common.remote.ChannelObjects;

public interface IBBKDownloadEventsHandler {
	
	
	void onPreparing(String bookId);
	
	void onStart(String bookId);
	
	void onDownloadProgressChanged(String bookId, long downloadedChapters, long totalChapters);
	
	void onCompleted(String bookId);
	
	void onInterrupted(String bookId, Exception exception);
	
	/**
	 * Checked before each block. Returning false stops the chain.
	 */
	boolean allowDownload(String bookId);
	
	ChannelObjects getChannelObjects(String bookId);
	 
	/**
	 * A null channel clears the stored one.
	 */
	void setChannelObjects(String bookId, ChannelObjects channelObjects);
}
