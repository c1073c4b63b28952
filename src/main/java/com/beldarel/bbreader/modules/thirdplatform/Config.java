/*
 * Keys for the social SDKs; AppKey is passed to both the Baidu share and Baidu login instances at
 * setup.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public class Config {

    public static final String AppKey = "YOUR_BAIDU_APP_KEY";
    public static final String SINA_SSO_APP_KEY = "";
    public static final String QQ_SSO_APP_KEY = "";

}
