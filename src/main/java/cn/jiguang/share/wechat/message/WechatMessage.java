package cn.jiguang.share.wechat.message;

import cn.jiguang.share.android.api.ErrorCodeEnum;

// A share request with the text, title and thumbnail that WeChat shows with it.
public class WechatMessage {

    // WeChat takes thumbnails of at most 32 KB.
    public static final int THUMB_LIMIT = 32 * 1024;

    public final BaseRequest request;
    public String text;
    public String title;
    public int vcode;
    public byte[] thumbData;

    public WechatMessage(BaseRequest request) {
        this.request = request;
    }

    public ErrorCodeEnum checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LIMIT) {
            return ErrorCodeEnum.PIC_SIZE_OUT_LIMIT;
        }
        return ErrorCodeEnum.OK;
    }
}
