package com.baidu.social.core;

/**
 * Stand-in for the Baidu social SDK's error: a message and an error code.
 */
public class BaiduSocialException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public BaiduSocialException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
