/*
 * A file given by path or bytes; either one non-empty passes validate, otherwise
 * MISS_SHARE_PARAMS, and toBundle writes both under keys AppMessageReq also uses.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class FileReq extends BaseRequest {

    public String filePath;
    public byte[] fileData;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(filePath) && isEmpty(fileData) ? ErrorCodeEnum.MISS_SHARE_PARAMS : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("request_file_path", filePath);
        bundle.putByteArray("request_file_data", fileData);
    }
}
