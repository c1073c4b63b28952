/*
 * Holds one book's catalogue data and the reader's local progress, and derives display values from
 * them. Fields marked @Expose are the ones Gson reads and writes when it is set to honour only
 * that annotation; tid, lastReadPosition, addedSeq and lastReadTime lack it and so stay local in
 * that case. The read and download percentages, the undownloaded check and the raise-only chapter
 * setter all depend on totalChapters. A zero total gives 0 for both percentages and counts as not
 * fully downloaded.
 */
package com.beldarel.bbreader.data.entities.book;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BookEntity implements Serializable {
    /**
     * Fixed so that instances written with Java serialization stay readable while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = -7989133784445550317L;

    public BookEntity() {
    }

    /**
     * Leaves totalChapters and downloadedChapters at 0, so both percentage getters return 0 until
     * those counts are set.
     */
    public BookEntity(String id, String name, String description, String authorName, int feeType, int writenStatus, long textNum) {
        this.dataId = id;
        this.name = name;
        this.description = description;
        this.author = authorName;
        this.purcharseType = feeType;
        this.bookStatus = writenStatus;
        this.textNum = textNum;
    }

    /**
     * Same as the shorter constructor but also fills both chapter counts, so the percentage and
     * download checks give real values at once.
     */
    public BookEntity(String id, String name, String description, String authorName, int feeType, int writenStatus, long textNum, int totalChapter, int downloadedChapter) {
        this.dataId = id;
        this.name = name;
        this.description = description;
        this.author = authorName;
        this.purcharseType = feeType;
        this.bookStatus = writenStatus;
        this.textNum = textNum;
        this.totalChapters = totalChapter;
        this.downloadedChapters = downloadedChapter;
    }

    private int tid = -1;
    public int getTid() { return tid; }
    public void setTid(int tid) { this.tid = tid; }

    @Expose
    private String typeName;
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }

    @Expose
    private String dataId;
    public String getDataId() { return dataId; }
    public void setDataId(String id) { this.dataId = id; }

    @Expose
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Expose
    private String description;
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Expose
    private String keywordsExpression;
    public String getKeywordsExpression() { return keywordsExpression; }
    public void setKeywordsExpression(String keywordsExpression) { this.keywordsExpression = keywordsExpression; }

    @Expose
    private String remarksExpression;
    public String getRemarksExpression() { return remarksExpression; }
    public void setRemarksExpression(String remarksExpression) { this.remarksExpression = remarksExpression; }

    @Expose
    private String author;
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    @Expose
    private int rate;
    public int getRate() { return rate; }
    public void setRate(int rate) { this.rate = rate; }

    @Expose
    private int weight;
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }

    @Expose
    private int purcharseType;
    public int getPurcharseType() { return purcharseType; }
    public void setPurcharseType(int purcharseType) { this.purcharseType = purcharseType; }

    @Expose
    private int bookStatus;

    public int getBookStatus() { return bookStatus; }
    public String getBookStatusText() {
        // Maps the stored int through EnumWritenStatus; any value other than its two constants
        // gets the fallback label.
        return EnumWritenStatus.getWritenStatusText(bookStatus);
    }
    public void setBookStatus(int bookStatus) { this.bookStatus = bookStatus; }

    @Expose
    private int tileId;
    public int getTileId() { return tileId; }
    public void setTileId(int tileId) { this.tileId = tileId; }

    /**
     * Expected as two slash-separated integers; getReadPercent uses only the first part, the
     * chapter index.
     */
    private String lastReadPosition; //"章节索引/章节内容块索引";
    public String getLastReadPosition() { return lastReadPosition; }
    public void setLastReadPosition(String lastReadPosition) { this.lastReadPosition = lastReadPosition; }

    /**
     * Divides the chapter index from lastReadPosition by totalChapters, so "3/7" with 10 chapters
     * gives 0.3. A null position, a zero total, or a string that does not split into exactly two
     * parts gives 0. A non-numeric first part makes Integer.parseInt throw NumberFormatException.
     */
    public float getReadPercent(){
        float readPercent = 0;
        if (lastReadPosition != null && totalChapters != 0) {
            String[] positions = lastReadPosition.split("/");
            if (positions != null && positions.length == 2) {
                int lastReadChapter = Integer.parseInt(positions[0]);
                // Multiplying by 1.0f forces float division; plain int division would give 0 for
                // any chapter below the total.
                readPercent = lastReadChapter * 1.0f / totalChapters;
            }
        }
        return readPercent;
    }

    /**
     * Returns 0 for a zero total instead of dividing by it; 5 of 20 downloaded gives 0.25.
     */
    public float getDownloadedChaptersPercent(){
        if (totalChapters == 0) {
            return 0;
        }
        return downloadedChapters * 1.0f / totalChapters;
    }

    @Expose
    private int totalChapters;
    public int getTotalChapters() { return totalChapters; }
    /**
     * A zero total returns true; otherwise the result is true only while downloadedChapters is
     * below totalChapters.
     */
    public boolean hasUndownloadedChapters(){
        if (totalChapters == 0){
            return true;
        }
        if (downloadedChapters < totalChapters){
            return true;
        }
        return false;
    }
    public void setTotalChapters(int totalChapters) { this.totalChapters = totalChapters; }
    /**
     * Only ever raises the count: with 10 stored, passing 8 keeps 10 and passing 12 stores 12.
     */
    public void setTotalChaptersIfLessThan(int totalChapters) {
        if (this.totalChapters < totalChapters){
            this.totalChapters = totalChapters;
        }
    }

    private long addedSeq;
    public long getAddedSeq() { return addedSeq; }
    public void setAddedSeq(long addedSeq) { this.addedSeq = addedSeq; }

    private long lastReadTime;
    public long getLastReadTime() { return lastReadTime; }
    public void setLastReadTime(long lastReadTime) { this.lastReadTime = lastReadTime; }

    @Expose
    private long textNum;
    public long getTextNum() { return textNum; }
    public String getTextNumString() {
        // Below 10000 shows the exact count with the first suffix. From 10000 up it shows whole
        // units of 10000, truncated, with the second suffix, so 25300 shows as 2 and 9999 shows as
        // 9999.
        return textNum < 10000 ? textNum+"字" : (int) (textNum/10000) + "万字";
    }
    public void setTextNum(long textNum) { this.textNum = textNum; }

    @Expose
    private int downloadedChapters;
    public int getDownloadedChapters() { return downloadedChapters; }
    public void setDownloadedChapters(int downloadedChapters) { this.downloadedChapters = downloadedChapters; }
}
