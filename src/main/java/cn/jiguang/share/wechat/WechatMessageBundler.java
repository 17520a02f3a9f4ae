package cn.jiguang.share.wechat;

import android.os.Bundle;

import cn.jiguang.share.wechat.message.WechatMessage;

// Puts a message and its request into the extras of the intent for WeChat.
public class WechatMessageBundler {

    public static Bundle toBundle(WechatMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString("message_type", message.request.getClass().getSimpleName());
        bundle.putString("message_text", message.text);
        bundle.putString("message_title", message.title);
        bundle.putInt("message_vcode", message.vcode);
        bundle.putByteArray("message_thumb_data", message.thumbData);
        message.request.toBundle(bundle);
        return bundle;
    }
}
