package cn.jiguang.share.wechat.message;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.share.android.api.ErrorCodeEnum;

// One kind of content to share with WeChat.
public abstract class BaseRequest {

    // OK when the request carries what its kind needs.
    public abstract ErrorCodeEnum validate();

    public abstract void toBundle(Bundle bundle);

    static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }
}
