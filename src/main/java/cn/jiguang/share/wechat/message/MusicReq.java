/*
 * Music given by a page url or a direct music url, either enough for validate; the page url uses
 * WebLinkReq's request_url key.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class MusicReq extends BaseRequest {

    public String url;
    public String musicUrl;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(url) && isEmpty(musicUrl) ? ErrorCodeEnum.MISS_SHARE_PARAMS : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_url", url);
        bundle.putString("request_music_url", musicUrl);
    }
}
