/*
 * Holds one book download: id, byte counts, creation time, url and final path, with the temporary
 * ".partial" path derived from the final one. The task and its nested Request both compare and
 * hash by book id alone, so the facade's maps and queue hold at most one entry per book.
 */
package com.beldarel.bbreader.modules.downloads;

public class DownloadTask {

    /**
     * Stays -1 until setTid is called.
     */
    private  int                           tid = -1;
    private  String                        bookId;
    private  int                           downloadedBytes;
    private  long                          totalBytes;
    private  long                          createdTime;
    private  String                        downloadUrl;
    private  String                        savedPath;


    public DownloadTask() {
    }


    /**
     * Builds a new Request on each call; it equals any other request for the same book, even one
     * with a different url or path.
     */
    public Request getRequest() {
        return new Request(bookId, downloadUrl, savedPath);
    }


    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getDownloadedPercent() {
        // totalBytes must be non-zero, since long division by zero throws ArithmeticException. For
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25.
        return (int)((downloadedBytes  * 100) /totalBytes);
    }


    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public String getSavedTempPath() {
        // For the saved path "a/b.txt" this returns "a/b.txt.partial".
        return getSavedPath() + ".partial";
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask target = (DownloadTask) o;
        // bookId must be non-null on the receiving task.
        return bookId.equals(target.bookId);
    }

    @Override
    public int hashCode() {
        return bookId.hashCode();
    }


    /**
     * Key type for the facade's maps and queue; only BookId takes part in equality.
     */
    public static class  Request{
        public String BookId;
        public String Url;
        public String SavedPath;

        public Request(String bookId, String url, String savedPath) {
            BookId = bookId;
            Url = url;
            SavedPath = savedPath;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DownloadTask.Request)) {
                return false;
            }
            DownloadTask.Request target = (DownloadTask.Request) o;
            // BookId must be non-null on this side; url and path are ignored.
            return BookId.equals(target.BookId);
        }

        @Override
        public int hashCode() {
            return BookId.hashCode();
        }

        @Override
        public String toString() {
            return "DownloadTask.Request is " + BookId;
        }
    }
}
