/*
 * A link by url, whose rule VideoReq inherits unchanged; a null or empty url gives
 * MISS_SHARE_PARAMS.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class WebLinkReq extends BaseRequest {

    public String url;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(url) ? ErrorCodeEnum.MISS_SHARE_PARAMS : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_url", url);
    }
}
