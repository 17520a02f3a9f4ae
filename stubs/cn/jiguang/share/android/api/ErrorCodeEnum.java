// Stand-in for the share SDK core's error codes (the core is not part of this plug-in).
package cn.jiguang.share.android.api;

public enum ErrorCodeEnum {
    OK(0, "ok"),
    COMMON_ERROR(40001, "common error"),
    SHARE_FAIL(40002, "share failed"),
    AUTH_FAIL(40003, "authorize failed"),
    MISS_APPID(40004, "app id missing"),
    MISS_APPSECRET(40005, "app secret missing"),
    MISS_SHARE_PARAMS(40006, "share params missing"),
    FILE_NOT_EXIST(40007, "file does not exist"),
    PIC_SIZE_OUT_LIMIT(40008, "picture too large"),
    IMAGE_PARA_EMPTY(40009, "image missing"),
    FILE_SIZE_OUT_LIMIT(40010, "file too large"),
    INVALID_MEDIATYPE(40011, "media type not supported");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
