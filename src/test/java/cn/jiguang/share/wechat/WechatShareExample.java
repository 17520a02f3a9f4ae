/*
 * Walks through the host's calls once and prints what each gives instead of asserting. It starts a
 * local user-info server and builds a platform whose listener prints each result, then sets up the
 * singleton helper. It shares text, an image file and an image share with no image, then
 * authorizes and shows the user with a hand-set authorization. Last, it passes an answer back
 * through handleAuthResult. Each printed listener result releases one permit on the semaphore.
 */
package cn.jiguang.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ShareParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import wechat.standin.UserInfoServer;

// The host's part, each job once: mvn -q test -Dtest=WechatShareExample
@RunWith(RobolectricTestRunner.class)
public class WechatShareExample {

    /**
     * Starts with no permits; the listener adds one per result, and the wait before
     * handleAuthResult takes one.
     */
    private final Semaphore results = new Semaphore(0);

    @Test
    public void run() throws Exception {
        UserInfoServer userInfo = new UserInfoServer();
        // UserInfoTask reads this property for its base address, so showUser queries the local
        // server instead of WeChat's.
        System.setProperty("wechat.api", userInfo.address());
        userInfo.addUser("token-1", "open-1", "Mei");
        Context context = RuntimeEnvironment.getApplication();
        AbsPlatform platform = new AbsPlatform(context, "Wechat", 1, new AbsPlatform.Listener() {
            public void onComplete(int action, HashMap data) {
                print("action " + action + " complete: " + data);
            }

            public void onCancel(int action) {
                print("action " + action + " cancelled");
            }

            public void onError(int action, int code, String message) {
                print("action " + action + " error " + code + ": '" + message + "'");
            }
        });
        WechatShareHelper helper = WechatShareHelper.getInstance();
        helper.setPlatform(platform);
        // As in WechatShareHelperTest, init can throw after storing its settings; catching the
        // exception lets the run continue with those settings.
        try {
            helper.init(context, "app-id", "app-secret");
        } catch (RuntimeException e) {
            System.out.println("init: settings stored, then " + e);
        }
        System.out.println("isWechatInstalled: " + helper.isWechatInstalled());

        ShareParams text = new ShareParams();
        text.setShareType(1);
        text.setText("hello");
        share(helper, "text share", text);

        File image = new File(context.getCacheDir(), "image.png");
        // A real 64 × 64 PNG in the cache directory, so the image share points at an existing
        // small file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareParams picture = new ShareParams();
        picture.setShareType(2);
        picture.setImagePath(image.getPath());
        share(helper, "image share", picture);

        ShareParams missing = new ShareParams();
        missing.setShareType(2);
        share(helper, "image share without an image", missing);

        System.out.println("authorize:");
        helper.authorize();
        // Set by hand since authorize fails here without WeChat; token-1 with open-1 is the pair
        // the server was given, so showUser can get a profile.
        platform.setAuthorization("token-1", "open-1");
        System.out.println("show user with a stored authorization:");
        helper.showUser();
        // Waits up to 10 seconds for a listener permit, which gives the user-info request time to
        // answer.
        results.tryAcquire(10, TimeUnit.SECONDS);

        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("answer", "ok")).get();
        System.out.println("handleAuthResult:");
        helper.handleAuthResult(activity);
        userInfo.stop();
    }

    private void share(WechatShareHelper helper, String what, ShareParams params) {
        System.out.println(what + ":");
        helper.share(params);
    }

    private void print(String line) {
        System.out.println("  listener: " + line);
        results.release();
    }
}
