/*
 * Stand-in for com.sina.weibo.sdk.openapi.models.User of the Weibo SDK (not served by Maven
 * Central): a Weibo user read from the open API's JSON, with its screen name.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String screen_name;

    public static User parse(String jsonString) {
        try {
            User user = new User();
            // Reads only screen_name; the SDK's fills every user field.
            user.screen_name = new JSONObject(jsonString).optString("screen_name");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
