/*
 * Parses a platform profile JSON response into public fields. A missing "username", "social_uid",
 * "sex" or "tinyurl" key throws JSONException from the constructor.
 */
package com.beldarel.bbreader.modules.thirdplatform;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public String socialUid;

    public int sex;

    public String username;

    public String faceUrl;

    public UserInfo(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        username = jsonObj.getString("username");
        socialUid = jsonObj.getString("social_uid");
        sex = jsonObj.getInt("sex");
        faceUrl = jsonObj.getString("tinyurl");
        // request the larger avatar size
        if (faceUrl.endsWith("/50")) {
            // For example, "a/b/50" loses its last three characters and becomes "a/b/100".
            faceUrl = faceUrl.substring(0, faceUrl.length() - 3) + "/100";
        }

    }

}
