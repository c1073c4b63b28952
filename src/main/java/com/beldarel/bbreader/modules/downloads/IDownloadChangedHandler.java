/*
 * Callback run by DownloadingItemsRepo after each insert, update or delete of download rows.
 */
package com.beldarel.bbreader.modules.downloads;

public interface IDownloadChangedHandler {
	void onDataChanged();
}
