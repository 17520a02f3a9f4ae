/*
 * An image given by path or bytes; an empty path or zero-length array counts as missing, and only
 * both missing gives IMAGE_PARA_EMPTY.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class ImageReq extends BaseRequest {

    public String imagePath;
    public byte[] imageData;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(imagePath) && isEmpty(imageData) ? ErrorCodeEnum.IMAGE_PARA_EMPTY : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_image_path", imagePath);
        bundle.putByteArray("request_image_data", imageData);
    }
}
