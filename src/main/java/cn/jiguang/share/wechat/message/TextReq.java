/*
 * Plain text to share; validate fails with MISS_SHARE_PARAMS for null or empty text, and toBundle
 * writes it under request_text.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class TextReq extends BaseRequest {

    public String text;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(text) ? ErrorCodeEnum.MISS_SHARE_PARAMS : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_text", text);
    }
}
