package cn.jiguang.share.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.wechat.message.WechatMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class WechatUtils {

    // The whole file, or null when it can't be read.
    public static byte[] readFile(String path) {
        return readFileLimited(path, Long.MAX_VALUE);
    }

    // The whole file, or null when it can't be read or is larger than maxBytes.
    public static byte[] readFileLimited(String path, long maxBytes) {
        File file = new File(path);
        if (!file.isFile() || file.length() > maxBytes) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Logger.w("WechatUtils", "read failed: " + e.getMessage());
            return null;
        }
    }

    // The thumbnail of an image file; none for an empty path or a file that isn't an image.
    public static byte[] thumbFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : thumbFromBitmap(bitmap);
    }

    // A JPEG of the bitmap within WeChat's thumbnail limit: lower quality first, then half the size.
    public static byte[] thumbFromBitmap(Bitmap bitmap) {
        Bitmap thumb = bitmap;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            if (stream.size() <= WechatMessage.THUMB_LIMIT) {
                return stream.toByteArray();
            }
            if (quality > 30) {
                quality -= 20;
            } else {
                thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, thumb.getWidth() / 2), Math.max(1, thumb.getHeight() / 2), true);
                quality = 90;
            }
        }
    }
}
