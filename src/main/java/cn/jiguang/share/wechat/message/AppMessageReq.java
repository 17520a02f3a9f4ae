/*
 * A request carrying a file by path or bytes plus extra info; validate passes when any one of the
 * three is non-empty, and toBundle writes all three, nulls included.
 */
package cn.jiguang.share.wechat.message;

import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;

public class AppMessageReq extends BaseRequest {

    public String filePath;
    public byte[] fileData;
    public String extInfo;

    @Override
    public ErrorCodeEnum validate() {
        return isEmpty(filePath) && isEmpty(fileData) && isEmpty(extInfo) ? ErrorCodeEnum.MISS_SHARE_PARAMS : ErrorCodeEnum.OK;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // These keys are the same ones FileReq writes, and message_type in the bundle tells the
        // two apart.
        bundle.putString("request_file_path", filePath);
        bundle.putByteArray("request_file_data", fileData);
        bundle.putString("request_ext_info", extInfo);
    }
}
