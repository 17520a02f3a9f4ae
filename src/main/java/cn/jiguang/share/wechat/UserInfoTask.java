/*
 * Runs on its own thread to fetch the profile for the access token and open id of the helper's
 * platform, then reports it through the helper. The body of a GET to /sns/userinfo is read whole
 * and parsed as JSON. An errcode becomes an error; otherwise every top-level field goes to
 * notifyComplete in a map. Any exception, including an HTTP error status thrown by getInputStream
 * or unparsable JSON, becomes COMMON_ERROR.
 */
package cn.jiguang.share.wechat;

import android.net.Uri;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

// Asks WeChat's user-info API for the profile of the authorization the platform holds.
public class UserInfoTask extends Thread {

    private final WechatShareHelper helper;

    public UserInfoTask(WechatShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // The action is read once at the start, so the result goes to the action that was current
        // when the thread began, even if the helper's action changes meanwhile.
        int action = helper.action;
        AbsPlatform platform = helper.platform;
        try {
            // The API's address: the system property wechat.api, by default WeChat's.
            String url = System.getProperty("wechat.api", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + Uri.encode(platform.getAccessToken())
                    + "&openid=" + Uri.encode(platform.getOpenId());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            } finally {
                connection.disconnect();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.has("errcode")) {
                // Any errcode key means failure, whatever its value; its code and errmsg (empty if
                // absent) go to the listener as sent.
                helper.notifyError(action, json.getInt("errcode"), json.optString("errmsg"));
                return;
            }
            HashMap<String, Object> profile = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                profile.put(key, json.get(key));
            }
            helper.notifyComplete(action, profile);
        } catch (Exception e) {
            helper.notifyError(action, ErrorCodeEnum.COMMON_ERROR, "user info failed: " + e.getMessage());
        }
    }
}
