// Stand-in for the share SDK core's file utilities (the core is not part of this plug-in).
package cn.jiguang.share.android.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static String getSdCachePath() {
        File cache = new File(Environment.getExternalStorageDirectory(), "jshare/cache");
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    public static void copyFile(String source, String destDir, String destName) {
        try {
            new File(destDir).mkdirs();
            Files.copy(new File(source).toPath(), new File(destDir, destName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.w("FileUtils", "copy failed: " + e.getMessage());
        }
    }
}
