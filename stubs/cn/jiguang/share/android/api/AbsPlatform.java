// Stand-in for the share SDK core's platform (the core is not part of this plug-in):
// the host creates it with the listener that gets every result, and stores the authorization here.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class AbsPlatform {

    public interface Listener {
        void onComplete(int action, HashMap data);

        void onCancel(int action);

        void onError(int action, int code, String message);
    }

    private final Context context;
    private final String name;
    private final int vcode;
    private final Listener listener;
    private String accessToken;
    private String openId;

    public AbsPlatform(Context context, String name, int vcode, Listener listener) {
        this.context = context;
        this.name = name;
        this.vcode = vcode;
        this.listener = listener;
    }

    public void setAuthorization(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public int getVcode() {
        return vcode;
    }

    public Listener getListener() {
        return listener;
    }
}
