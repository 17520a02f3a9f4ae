/*
 * An emoji given by path or bytes; IMAGE_PARA_EMPTY comes only when both are null or empty, so
 * either alone passes, and toBundle writes both.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class EmojiReq extends BaseRequest {

    public String emojiPath;
    public byte[] emojiData;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(emojiPath) && isEmpty(emojiData) ? ErrorCodeEnum.IMAGE_PARA_EMPTY : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_emoji_path", emojiPath);
        bundle.putByteArray("request_emoji_data", emojiData);
    }
}
