/*
 * Checks the message side without WeChat. Each request kind must reject empty content and accept
 * one filled field, and thumbnails must respect THUMB_LIMIT. WechatMessageBundler must put the
 * message and its request in one Bundle, and readFileLimited must honour its size cap. Robolectric
 * supplies Bitmap, Bundle and TextUtils on the JVM.
 */
package cn.jiguang.share.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.wechat.message.AppMessageReq;
import cn.jiguang.share.wechat.message.BaseRequest;
import cn.jiguang.share.wechat.message.EmojiReq;
import cn.jiguang.share.wechat.message.FileReq;
import cn.jiguang.share.wechat.message.ImageReq;
import cn.jiguang.share.wechat.message.MusicReq;
import cn.jiguang.share.wechat.message.TextReq;
import cn.jiguang.share.wechat.message.VideoReq;
import cn.jiguang.share.wechat.message.WebLinkReq;
import cn.jiguang.share.wechat.message.WechatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WechatMessageTest {

    /**
     * The first argument is the error an empty request must give; the last request has one field
     * filled and must give OK.
     */
    private static void assertValid(ErrorCodeEnum empty, BaseRequest emptyRequest, BaseRequest filled) {
        assertEquals(empty, emptyRequest.validate());
        assertEquals(ErrorCodeEnum.OK, filled.validate());
    }

    @Test
    public void eachRequestNeedsItsContent() {
        TextReq text = new TextReq();
        text.text = "hello";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new TextReq(), text);
        ImageReq image = new ImageReq();
        // One byte is enough, as isEmpty only tests for null or zero length.
        image.imageData = new byte[1];
        assertValid(ErrorCodeEnum.IMAGE_PARA_EMPTY, new ImageReq(), image);
        WebLinkReq webLink = new WebLinkReq();
        webLink.url = "http://example.com";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new WebLinkReq(), webLink);
        MusicReq music = new MusicReq();
        // Only the music url is set, showing that MusicReq needs just one of its two urls.
        music.musicUrl = "http://example.com/a.mp3";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new MusicReq(), music);
        // VideoReq has no code of its own, so this checks the rule it inherits from WebLinkReq.
        VideoReq video = new VideoReq();
        video.url = "http://example.com/a.mp4";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new VideoReq(), video);
        FileReq file = new FileReq();
        file.filePath = "/sdcard/a.txt";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new FileReq(), file);
        AppMessageReq appMessage = new AppMessageReq();
        appMessage.extInfo = "info";
        assertValid(ErrorCodeEnum.MISS_SHARE_PARAMS, new AppMessageReq(), appMessage);
        EmojiReq emoji = new EmojiReq();
        emoji.emojiPath = "/sdcard/a.gif";
        assertValid(ErrorCodeEnum.IMAGE_PARA_EMPTY, new EmojiReq(), emoji);
    }

    @Test
    public void thumbnailsStayWithinWechatsLimit() {
        WechatMessage message = new WechatMessage(new TextReq());
        // At exactly THUMB_LIMIT, 32,768 bytes, the thumbnail passes and one byte more fails,
        // since checkArgs compares with >.
        message.thumbData = new byte[WechatMessage.THUMB_LIMIT];
        assertEquals(ErrorCodeEnum.OK, message.checkArgs());
        message.thumbData = new byte[WechatMessage.THUMB_LIMIT + 1];
        assertEquals(ErrorCodeEnum.PIC_SIZE_OUT_LIMIT, message.checkArgs());

        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Seed 1 gives the same pixels on every run; OR-ing 0xff000000 sets the alpha byte so each
        // pixel is opaque.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        // thumbFromBitmap steps quality 90, 70, 50, 30, then halves the bitmap to 300 × 300 and
        // restarts at 90, repeating until the JPEG fits.
        byte[] thumb = WechatUtils.thumbFromBitmap(noise);
        // If the check fails, the message shows the byte count.
        assertTrue(thumb.length + " bytes", thumb.length > 0 && thumb.length <= WechatMessage.THUMB_LIMIT);
        // An empty path returns null before any decoding is tried.
        assertNull(WechatUtils.thumbFromPath(""));
    }

    @Test
    public void bundleCarriesTheMessageAndItsRequest() {
        MusicReq music = new MusicReq();
        music.url = "http://example.com";
        music.musicUrl = "http://example.com/a.mp3";
        WechatMessage message = new WechatMessage(music);
        message.text = "text";
        message.title = "title";
        message.vcode = 7;
        message.thumbData = new byte[]{1, 2};
        Bundle bundle = WechatMessageBundler.toBundle(message);
        // The type is the request's simple class name, and the request's own keys sit beside the
        // message keys in the same Bundle.
        assertEquals("MusicReq", bundle.getString("message_type"));
        assertEquals("text", bundle.getString("message_text"));
        assertEquals("title", bundle.getString("message_title"));
        assertEquals(7, bundle.getInt("message_vcode"));
        assertArrayEquals(new byte[]{1, 2}, bundle.getByteArray("message_thumb_data"));
        assertEquals("http://example.com", bundle.getString("request_url"));
        assertEquals("http://example.com/a.mp3", bundle.getString("request_music_url"));
    }

    @Test
    public void readFileLimitedRefusesLargerFiles() throws Exception {
        File file = File.createTempFile("data", ".bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // A 3-byte file with a cap of 3 is read, since only length > maxBytes refuses; a cap of 2
        // gives null.
        assertArrayEquals(new byte[]{1, 2, 3}, WechatUtils.readFileLimited(file.getPath(), 3));
        assertNull(WechatUtils.readFileLimited(file.getPath(), 2));
        // A path that is not a file gives null from the isFile check, with no read attempted.
        assertNull(WechatUtils.readFile(file.getPath() + ".gone"));
    }
}
