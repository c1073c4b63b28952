/*
 * Defines the app's own ids for the supported social platforms and converts them to and from the
 * ids the Baidu social SDK uses. None has no SDK id.
 */
package com.beldarel.bbreader.modules.thirdplatform;

public class EnumSupportedPlatform {

    public static final String None = "none";
    public static final String SinaWeibo = "sina_weibo";
    public static final String TencentZone = "tencent_zone";
    public static final String Renren = "renren";

    // maps the app's platform ids to the ids used by the social SDK
    public static String getSdkPlatformId(String stardandPlatformId) {
        // equals is called on the constant, so a null argument falls through to the exception
        // rather than throwing NullPointerException.
        if (SinaWeibo.equals(stardandPlatformId))
            return "sinaweibo";
        else if (TencentZone.equals(stardandPlatformId))
            return "qqdenglu";
        else if (Renren.equals(stardandPlatformId))
            return "renren";
        // None and any unknown id end here; for example, "none" throws "unknown platform
        // id...none".
        throw new RuntimeException("unknown platform id..." + stardandPlatformId);
    }

    public static String getStardandPlatformIdFromSdkPlatformId(String sdkPlatformId) {

        // equals is called on the argument, so a null SDK id throws NullPointerException here.
        if (sdkPlatformId.equals("sinaweibo"))
            return SinaWeibo;
        else if (sdkPlatformId.equals("qqdenglu"))
            return TencentZone;
        else if (sdkPlatformId.equals("renren"))
            return Renren;

        // Reached for any SDK id other than the three known ones.
        throw new RuntimeException("unknown sdk platform id..." + sdkPlatformId);

    }

}
