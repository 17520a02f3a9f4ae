// Stand-in for the share SDK core's logger (the core is not part of this plug-in).
package cn.jiguang.share.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void ee(String tag, String message) {
        Log.e(tag, message);
    }
}
