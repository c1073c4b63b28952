package com.baidu.social.core;

import android.os.Bundle;

/**
 * Stand-in for the Baidu social SDK's callback.
 */
public interface BaiduSocialListener {
    void onAuthComplete(Bundle values);

    void onApiComplete(String response);

    void onError(BaiduSocialException e);
}
