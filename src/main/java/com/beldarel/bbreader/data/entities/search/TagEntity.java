/*
 * Search tag pairing a display name with the keyword that is searched. Both fields are marked with
 * Gson's Expose and have no setters.
 */
package com.beldarel.bbreader.data.entities.search;

import com.google.gson.annotations.Expose;

/**
 * A search tag: the name shown and the keyword it searches for.
 */
public class TagEntity {
    @Expose
    private String tagName;
    @Expose
    private String keyword;

    public TagEntity(String tagName, String keyword) {
        this.tagName = tagName;
        this.keyword = keyword;
    }

    public String getTagName() {
        return tagName;
    }

    public String getKeyword() {
        return keyword;
    }
}
