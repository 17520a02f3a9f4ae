/*
 * Drives the singleton WechatShareHelper under Robolectric, where WeChat is not installed, and
 * reads each result from a blocking queue that the platform listener fills. Before every test,
 * setUp points the shared helper at a fresh platform and re-runs init with good settings, so a
 * test that stores an empty app id or secret does not affect the next. Expected lines read action,
 * kind, then code and message, with actions 1, 8 and 9 as AuthorizeHelper defines them.
 */
package cn.jiguang.share.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.api.ShareParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import wechat.standin.UserInfoServer;

@RunWith(RobolectricTestRunner.class)
public class WechatShareHelperTest {

    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * getInstance gives the same helper to every test, which is why setUp resets it.
     */
    private final WechatShareHelper helper = WechatShareHelper.getInstance();
    private AbsPlatform platform;

    @Before
    public void setUp() throws Exception {
        platform = new AbsPlatform(RuntimeEnvironment.getApplication(), "Wechat", 1, new AbsPlatform.Listener() {
            public void onComplete(int action, HashMap data) {
                results.add(action + " complete " + data);
            }

            public void onCancel(int action) {
                results.add(action + " cancel");
            }

            public void onError(int action, int code, String message) {
                results.add(action + " error " + code + " " + message);
            }
        });
        helper.setPlatform(platform);
        init("app-id", "app-secret");
    }

    private void init(String appId, String appSecret) {
        try {
            helper.init(RuntimeEnvironment.getApplication(), appId, appSecret);
        } catch (NullPointerException expected) {
            // init stores its settings, then stops at the signature, whose digest name is a hidden (empty) string
        }
    }

    private String result() throws InterruptedException {
        // Returns null after 10 seconds with no result, so a missing callback fails the
        // assertEquals instead of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Each call waits for its own result before the next share, so lines match calls in order.
     */
    private String shareError(ShareParams params) throws InterruptedException {
        helper.share(params);
        return result();
    }

    private static ShareParams params(int shareType, String imagePath, String filePath) {
        ShareParams params = new ShareParams();
        params.setShareType(shareType);
        params.setText("hello");
        params.setImagePath(imagePath);
        params.setFilePath(filePath);
        return params;
    }

    private static String error(int action, ErrorCodeEnum error) {
        // Matches notifyError(action, error), which sends the enum's description as the message.
        return action + " error " + error.getCode() + " " + error.getDesc();
    }

    private static String largeFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // 10,485,761 bytes, one more than 10 × 1024 × 1024; setLength gives the file that
            // length without writing it byte by byte.
            out.setLength(10485761L);
        }
        return file.getPath();
    }

    @Test
    public void wechatIsNotInstalledHere() {
        assertFalse(helper.isWechatInstalled());
    }

    @Test
    public void shareWithGoodParamsFailsAsWechatIsNotInstalled() throws Exception {
        helper.share(params(1, null, null));
        // The trailing space means an empty message, since a null would print as null.
        assertEquals("9 error " + ErrorCodeEnum.SHARE_FAIL.getCode() + " ", result());
    }

    @Test
    public void shareParamsAreChecked() throws Exception {
        String small = File.createTempFile("small", ".png").getPath();
        String large = largeFile("large.png");
        // A null ShareParams is expected to give MISS_SHARE_PARAMS rather than an exception.
        assertEquals(error(9, ErrorCodeEnum.MISS_SHARE_PARAMS), shareError(null));
        assertEquals(error(9, ErrorCodeEnum.INVALID_MEDIATYPE), shareError(params(0, null, null)));
        assertEquals(error(9, ErrorCodeEnum.IMAGE_PARA_EMPTY), shareError(params(2, null, null)));
        ShareParams bitmapOnly = params(2, null, null);
        bitmapOnly.setImageData(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A Bitmap alone passes the checks, so this failure comes later, at sending, with an empty
        // message.
        assertEquals("9 error " + ErrorCodeEnum.SHARE_FAIL.getCode() + " ", shareError(bitmapOnly));
        assertEquals(error(9, ErrorCodeEnum.FILE_NOT_EXIST), shareError(params(2, small + ".gone", null)));
        assertEquals(error(9, ErrorCodeEnum.PIC_SIZE_OUT_LIMIT), shareError(params(2, large, null)));
        // With share type 7 the file path is checked, even though the image path exists.
        assertEquals(error(9, ErrorCodeEnum.FILE_NOT_EXIST), shareError(params(7, small, small + ".gone")));
        assertEquals(error(9, ErrorCodeEnum.FILE_SIZE_OUT_LIMIT), shareError(params(7, null, large)));
        init("", "app-secret");
        assertEquals(error(9, ErrorCodeEnum.MISS_APPID), shareError(params(1, null, null)));
        init("app-id", "");
        assertEquals(error(9, ErrorCodeEnum.MISS_APPSECRET), shareError(params(1, null, null)));
    }

    @Test
    public void authorizeFailsAsWechatIsNotInstalled() throws Exception {
        helper.authorize();
        assertEquals("1 error " + ErrorCodeEnum.AUTH_FAIL.getCode() + " ", result());
        // with no valid authorization, show user signs in first
        helper.showUser();
        // The error arrives under action 1, not 8.
        assertEquals("1 error " + ErrorCodeEnum.AUTH_FAIL.getCode() + " ", result());
    }

    @Test
    public void showUserGivesTheProfileOfTheStoredAuthorization() throws Exception {
        UserInfoServer userInfo = new UserInfoServer();
        System.setProperty("wechat.api", userInfo.address());
        try {
            userInfo.addUser("token-1", "open-1", "Mei");
            platform.setAuthorization("token-1", "open-1");
            helper.showUser();
            // The map holds every top-level field of the server's JSON, copied into a HashMap by
            // UserInfoTask.
            assertEquals("8 complete {openid=open-1, nickname=Mei}", result());
            platform.setAuthorization("token-2", "open-1");
            helper.showUser();
            // This 40001 is the server's errcode passed on by UserInfoTask, not COMMON_ERROR,
            // though the stub gives that the same number; the message tells them apart.
            assertEquals("8 error 40001 invalid credential", result());
        } finally {
            userInfo.stop();
        }
    }

    @Test
    public void authResultWithoutPendingRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setIntent(null);
        // Here with no intent, and below with an intent lacking extras, the expected result is
        // COMMON_ERROR with an empty message under action 9.
        helper.handleAuthResult(activity);
        assertEquals("9 error " + ErrorCodeEnum.COMMON_ERROR.getCode() + " ", result());
        activity.setIntent(new Intent());
        helper.handleAuthResult(activity);
        assertEquals("9 error " + ErrorCodeEnum.COMMON_ERROR.getCode() + " ", result());
        helper.authorize();
        // Discards the AUTH_FAIL line from authorize, so the next result is the answer's.
        result();
        activity.setIntent(new Intent().putExtra("", "answer"));
        // WeChat's answer names no transaction this helper sent: it goes to the action last started
        helper.handleAuthResult(activity);
        // The intent's extras are expected as the result map.
        assertEquals("1 complete {=answer}", result());
    }
}
