/*
 * Wraps a Gson-exposed list of BookEntity objects; the accessor and setter names differ from the
 * field name, and getBookItemsNum reports 0 rather than failing when no list has been set.
 */
package com.beldarel.bbreader.data.entities.book;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BooksItemList {
    @Expose
    private List<BookEntity> bookItemsEntities;

    public BooksItemList() {

    }

    public List<BookEntity> getBookItems() {
        return bookItemsEntities;
    }
    public void setBookEntities(List<BookEntity> bookEntities) {
        this.bookItemsEntities = bookEntities;
    }

    public int getBookItemsNum() {
        return bookItemsEntities == null ? 0 : bookItemsEntities.size();
    }
}
