/*
 * Carries a book's chapter total together with a list of its newest Chapter entries, both
 * Gson-exposed. The two list accessors return the same field, so either may be used.
 */
package com.beldarel.bbreader.data.entities.book;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BookExtraInfoDTO {

    @Expose
    private int totalChapters;
    public int getTotalChapters() { return totalChapters; }
    public void setTotalChapters(int totalChapters) { this.totalChapters = totalChapters; }


    @Expose
    private List<Chapter> lastNewestChapters;
    public List<Chapter> lastNewestChapters() {
        return lastNewestChapters;
    }
    public List<Chapter> getLastNewestChapters() {
        return lastNewestChapters;
    }
    public void setLastNewestChapters(List<Chapter> lastNewestChapters) {
        this.lastNewestChapters = lastNewestChapters;
    }
}
