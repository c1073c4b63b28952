/*
 * Integer codes for a download's state; the values are not consecutive, so compare against the
 * constants.
 */
package com.beldarel.bbreader.modules.downloads;

public class EnumDownloadStatus {
    //未下载
    public final static int UnDownloading = 1;
    //下载中
    public final static int Downloading = 5;
    //等待下载
    public final static int WaitingForDownload =6;
}
