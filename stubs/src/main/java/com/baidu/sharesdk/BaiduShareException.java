package com.baidu.sharesdk;

/**
 * Stand-in for the Baidu share SDK's error.
 */
public class BaiduShareException extends Exception {
    private static final long serialVersionUID = 1L;

    public BaiduShareException(String message) {
        super(message);
    }
}
