/*
 * Error codes for the social platform calls, with a fixed user-facing message for each code.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public class ErrorCode {

    public static final int CallbackResultDataError = 500;
    public static final int NetworkError = 10002;

    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case NetworkError:
                return "网络错误，请联网";
            case CallbackResultDataError:
                return "内部错误，请稍后重试";
            // Any other code, including SDK error codes, gets the generic message.
            default:
                return "未知错误";
        }
    }

}
