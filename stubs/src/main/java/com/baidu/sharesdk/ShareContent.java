package com.baidu.sharesdk;

/**
 * Stand-in for the Baidu share SDK's content: the title and text to share.
 */
public class ShareContent {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
