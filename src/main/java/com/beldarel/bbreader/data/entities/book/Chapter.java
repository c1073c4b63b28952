/*
 * Serializable chapter record whose two fields carry Gson's Expose, so a Gson built to honour that
 * annotation reads and writes only these. The no-argument constructor leaves the index at 0 and
 * the name null until the setters fill them.
 */
package com.beldarel.bbreader.data.entities.book;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One chapter of a book: its index in the book and its name.
 */
public class Chapter implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int chapterIndex;
    @Expose
    private String chapterName;

    public Chapter() {
    }

    public Chapter(int chapterIndex, String chapterName) {
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
