// Stand-in for the share SDK core's device info (the core is not part of this plug-in).
package cn.jiguang.share.android.utils;

import android.os.Environment;

public class DeviceInfo {

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public boolean getSdcardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
