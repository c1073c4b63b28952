/*
 * Holds the chapter list parsed from JSON and converts it into a BookChapters for one book id.
 */
package com.beldarel.bbreader.data.entities.book;

import com.beldarel.bbreader.data.entities.BookChapters;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The simple chapter list of a book as the store sends it.
 */
public class ChapterListDTO {
    @Expose
    private List<Chapter> chapters;

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * The chapters of the book keyed by chapter index.
     */
    public BookChapters toBookChapters(String bookId) {
        BookChapters bookChapters = new BookChapters();
        bookChapters.setBookId(bookId);
        // Each chapter is put in under its own chapter index. A list that was never set is null,
        // and this for-each then throws NullPointerException.
        for (Chapter chapter : chapters) {
            bookChapters.getChapters().put(chapter.getChapterIndex(), chapter);
        }
        return bookChapters;
    }
}
