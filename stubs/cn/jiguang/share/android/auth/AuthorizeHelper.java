// Stand-in for the share SDK core's base of platform plug-ins (the core is not part of this plug-in):
// the host's share / authorize / show-user entries, and the notify methods that hand each result
// to the listener of the platform the host set.
package cn.jiguang.share.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.api.ShareParams;

import java.util.HashMap;

public abstract class AuthorizeHelper {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;

    // public, as the plug-in's UserInfoTask reads them from outside this class's package
    public AbsPlatform platform;
    public int action;

    public void share(ShareParams params) {
        action = ACTION_SHARE;
        if (checkShareParams(params)) {
            shareInternal(params);
        }
    }

    public void authorize() {
        action = ACTION_AUTHORIZING;
        authInternal(null);
    }

    public void showUser() {
        action = ACTION_USER_INFO;
        showUserInternal(null);
    }

    public void notifyComplete(int action, HashMap data) {
        platform.getListener().onComplete(action, data);
    }

    public void notifyCancel(int action) {
        platform.getListener().onCancel(action);
    }

    public void notifyError(int action, ErrorCodeEnum error) {
        notifyError(action, error.getCode(), error.getDesc());
    }

    public void notifyError(int action, ErrorCodeEnum error, String message) {
        notifyError(action, error.getCode(), message);
    }

    public void notifyError(int action, int code, String message) {
        platform.getListener().onError(action, code, message);
    }

    protected abstract boolean checkShareParams(ShareParams params);

    protected abstract void shareInternal(ShareParams params);

    protected abstract void authInternal(String scope);

    protected abstract void showUserInternal(String scope);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void checkUrl(Activity activity, String url);

    public abstract String getAuthorizeUrl();

    public abstract String getRedirectUri();

    public abstract void onAuthSuccess(Bundle values);

    public abstract void onAuthError(int code, Throwable error);

    public abstract void onAuthCancle();
}
