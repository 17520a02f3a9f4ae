/*
 * Sends share and authorization requests to an external app whose package name is STRINGS[13], as
 * explicit activity intents, and maps that app's replies back onto the listener callbacks
 * inherited from AuthorizeHelper. One shared instance must get init before use, because context,
 * appId and appSecret feed every intent and init itself sends a registration broadcast. A share
 * runs shareInternal, then dispatchShare, which picks a builder for the share type, and each
 * builder ends in sendRequest; authInternal builds its own intent. Both record a timestamp
 * transaction in pendingRequests so that handleAuthResult can tell which action a reply belongs
 * to.
 */
package cn.jiguang.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.utils.DeviceInfo;
import cn.jiguang.share.android.utils.FileUtils;
import cn.jiguang.share.android.utils.Logger;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Inherits the platform and action fields and the notifyCancel, notifyComplete and notifyError
 * callbacks used throughout from AuthorizeHelper.
 */
public class WechatShareHelper extends AuthorizeHelper {

    /**
     * Call sites read entries by fixed index, so reordering the initializer below would change the
     * text each call site uses.
     */
    private static final String[] STRINGS;

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = new String[58];
        encoded[0] = "";
        encoded[1] = "";
        encoded[2] = "";
        encoded[3] = "";
        encoded[4] = "";
        encoded[5] = "";
        encoded[6] = "";
        encoded[7] = "";
        encoded[8] = "";
        encoded[9] = "";
        encoded[10] = "";
        encoded[11] = "";
        encoded[12] = "";
        encoded[13] = "";
        encoded[14] = "";
        encoded[15] = "";
        encoded[16] = "";
        encoded[17] = "";
        encoded[18] = "";
        encoded[19] = "";
        encoded[20] = "";
        encoded[21] = "";
        encoded[22] = "";
        encoded[23] = "";
        encoded[24] = "";
        encoded[25] = "";
        encoded[26] = "";
        encoded[27] = "";
        encoded[28] = "";
        encoded[29] = "";
        encoded[30] = "";
        encoded[31] = "";
        encoded[32] = "";
        encoded[33] = "";
        encoded[34] = "";
        encoded[35] = "";
        encoded[36] = "";
        encoded[37] = "";
        encoded[38] = "";
        encoded[39] = "";
        encoded[40] = "";
        encoded[41] = "";
        encoded[42] = "";
        encoded[43] = "";
        encoded[44] = "";
        encoded[45] = "";
        encoded[46] = "";
        encoded[47] = "";
        encoded[48] = "";
        encoded[49] = "";
        encoded[50] = "";
        encoded[51] = "";
        encoded[52] = "";
        encoded[53] = "";
        encoded[54] = "";
        encoded[55] = "";
        encoded[56] = "";
        encoded[57] = "";
        // Decodes in place, so STRINGS is assigned only after every entry has been converted.
        for (int index = 0; index < encoded.length; index++) {
            encoded[index] = decode(encoded[index]);
        }
        STRINGS = encoded;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so the key pattern
     * repeats every five characters; for example index 7 gives 7 % 5 = 2 and uses key 112.
     * Applying the function twice returns the input, and interning makes equal results share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Set only by init and read by isWechatInstalled, sendAuthBroadcast and sendRequest, so init
     * must run before any of them.
     */
    private Context context;
    private String appId;
    private String appSecret;
    /**
     * Maps a transaction id, a millisecond timestamp as text, to the action code it was sent for:
     * 1 for authorization, 9 for sharing. handleAuthResult removes the entry when the reply
     * arrives, and entries whose reply never comes stay in the map.
     */
    private HashMap<String, Integer> pendingRequests = new HashMap<>();


    // singleton
    private static WechatShareHelper instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterward; it sets no
     * fields, so init must still be called.
     */
    public static WechatShareHelper getInstance() {
        if (instance == null) {
            instance = new WechatShareHelper();
        }
        return instance;
    }

    private WechatShareHelper() {
    }

    /**
     * The assignments must come before sendAuthBroadcast, which reads context and appId.
     */
    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.context = context;
        this.appSecret = appSecret;
        this.sendAuthBroadcast();
    }

    /**
     * The platform supplies vcode, its name, a context and the authorization state, and
     * shareInternal, authInternal, showUserInternal and sendRequest all read it, so set it before
     * calling them.
     */
    public void setPlatform(AbsPlatform platform) {
        this.platform = platform;
    }

    private void startUserInfoTask() {
        new UserInfoTask(this).start();
    }

    /**
     * Reads the reply from the activity's launching intent, logs it, copies selected extras into a
     * result map, and works out the action by removing the transaction from pendingRequests. An
     * unknown or missing transaction falls back to the current action.
     */
    public void handleAuthResult(Activity activity) {
        Intent intent = activity.getIntent();
        // With no extras there is nothing to route, so the reply is reported as a generic error
        // under action 9 and no pending entry is removed.
        if (intent == null || intent.getExtras() == null) {
            this.notifyError(9, ErrorCodeEnum.COMMON_ERROR, STRINGS[50]);
            return;
        }
        Logger.d(STRINGS[16], STRINGS[36] + intent.getExtras().toString());
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Logger.d(STRINGS[37], STRINGS[47] + key + STRINGS[45] + extras.get(key));
        }
        Logger.d(STRINGS[16], STRINGS[35] + intent.getStringExtra(STRINGS[33]));
        Logger.d(STRINGS[16], STRINGS[41] + intent.getStringExtra(STRINGS[10]));
        Logger.d(STRINGS[16], STRINGS[48] + intent.getIntExtra(STRINGS[12], 0));
        Logger.d(STRINGS[16], STRINGS[39] + intent.getStringExtra(STRINGS[8]));
        Logger.d(STRINGS[16], STRINGS[49] + intent.getIntExtra(STRINGS[6], 0));
        // Bundle.getInt returns 0 when the key is absent, so a reply that lacks the code is
        // treated as success.
        int errorCode = extras.getInt(STRINGS[51]);
        String errorMessage = extras.getString(STRINGS[32]);
        String transaction = extras.getString(STRINGS[44]);
        String openId = extras.getString(STRINGS[31]);
        HashMap result = new HashMap();
        result.put(STRINGS[33], intent.getStringExtra(STRINGS[33]));
        result.put(STRINGS[10], intent.getStringExtra(STRINGS[10]));
        // Integer extras are turned into strings so the map holds only text; a missing int extra
        // becomes "0".
        result.put(STRINGS[12], intent.getIntExtra(STRINGS[12], 0) + "");
        result.put(STRINGS[8], intent.getStringExtra(STRINGS[8]));
        result.put(STRINGS[6], intent.getIntExtra(STRINGS[6], 0) + "");
        result.put(STRINGS[46], errorMessage);
        result.put(STRINGS[34], transaction);
        result.put(STRINGS[40], openId);
        // Removing the entry rather than reading it means a second reply with the same transaction
        // falls back to this.action.
        Integer pendingAction = this.pendingRequests.remove(transaction);
        int requestAction = pendingAction != null ? pendingAction : this.action;
        // Code -2 reports a cancel, 0 reports completion with the map, and any other value reports
        // an error with the code and message; for example a share reply stored under 9 with code 0
        // calls notifyComplete(9, result).
        switch (errorCode) {
            case -2:
                this.notifyCancel(requestAction);
                break;
            case 0:
                this.notifyComplete(requestAction, result);
                break;
            default:
                this.notifyError(requestAction, errorCode, errorMessage);
                break;
        }
        Logger.d(STRINGS[16], STRINGS[43] + errorCode);
        Logger.d(STRINGS[16], STRINGS[38] + errorMessage);
        Logger.d(STRINGS[16], STRINGS[42] + transaction);
        Logger.d(STRINGS[16], STRINGS[30] + openId);
    }

    /**
     * Returns true only when the package named by STRINGS[13] is installed and one of its signing
     * certificates, as a character string, equals STRINGS[27]. Any exception from the lookup,
     * including a missing package, yields false.
     */
    public boolean isWechatInstalled() {
        PackageInfo packageInfo;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(STRINGS[13], PackageManager.GET_SIGNATURES);
        } catch (Throwable e) {
            return false;
        }
        Logger.d(STRINGS[16], STRINGS[26] + packageInfo.versionCode);
        // One matching signature is enough; an empty signatures array falls through to false.
        for (int index = 0; index < packageInfo.signatures.length; index++) {
            String signature = packageInfo.signatures[index].toCharsString();
            if (STRINGS[27].equals(signature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Broadcasts this app's package name, the prefixed appId, a fixed version number and the
     * signature of those same values. Only receivers holding the permission in STRINGS[57] get it,
     * and the method returns true whether or not anyone does.
     */
    private boolean sendAuthBroadcast() {
        Intent intent = new Intent(STRINGS[56]);
        String packageName = this.context.getPackageName();
        intent.putExtra(STRINGS[12], 587268097);
        intent.putExtra(STRINGS[8], packageName);
        intent.putExtra(STRINGS[10], STRINGS[55] + this.appId);
        intent.putExtra(STRINGS[11], buildSignature(STRINGS[55] + this.appId, 587268097, packageName));
        this.context.sendBroadcast(intent, STRINGS[57]);
        return true;
    }

    /**
     * Joins content (skipped when null), version, packageName and the STRINGS[25] suffix, keeps
     * characters 1 through 8, and returns the hex digest of their bytes as bytes. For example
     * "qabcd", 7 and "com.x" join to "qabcd7com.x" plus the suffix, and substring(1, 9) keeps
     * "abcd7com". The joined text must be at least 9 characters long, or substring throws.
     */
    private static byte[] buildSignature(String content, int version, String packageName) {
        StringBuffer buffer = new StringBuffer();
        if (content != null) {
            buffer.append(content);
        }
        buffer.append(version);
        buffer.append(packageName);
        buffer.append(STRINGS[25]);
        return md5Hex(buffer.toString().substring(1, 9).getBytes()).getBytes();
    }

    /**
     * Digests the data with the algorithm named by STRINGS[15] and writes two lowercase hex digits
     * per hash byte, high nibble first. It returns null if the algorithm is unavailable or hashing
     * throws.
     */
    private static final String md5Hex(byte[] data) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance(STRINGS[15]);
            digest.update(data);
            byte[] hash = digest.digest();
            int length = hash.length;
            char[] hex = new char[length * 2];
            int position = 0;
            for (int index = 0; index < length; index++) {
                byte value = hash[index];
                // The byte is sign-extended before the shift, but the mask keeps only four bits;
                // for example byte -89 (0xA7) gives 'a', and the next line gives '7'.
                hex[position++] = hexDigits[value >>> 4 & 0xf];
                hex[position++] = hexDigits[value & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Left empty because this helper reads replies from the launching intent in handleAuthResult
     * rather than from activity results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void checkUrl(Activity activity, String url) {
        // do nothing
    }

    /**
     * Authorization here goes through an explicit intent in authInternal, so there is no web
     * authorize URL or redirect to return.
     */
    @Override
    public String getAuthorizeUrl() {
        return null;
    }

    @Override
    public String getRedirectUri() {
        return null;
    }

    @Override
    public void onAuthSuccess(Bundle values) {
        // do nothing
    }

    @Override
    public void onAuthError(int code, Throwable error) {
        // do nothing
    }

    @Override
    public void onAuthCancle() {
        // do nothing
    }

    /**
     * A missing or unrecognized target app is reported as SHARE_FAIL under action 9. Any throwable
     * from dispatchShare, including those rethrown through sneakyThrow in the builders, is logged
     * and reported as SHARE_FAIL with its message, so builder failures do not propagate from here.
     */
    protected void shareInternal(ShareParams params) {
        if (this.isWechatInstalled()) {
            Logger.e(STRINGS[16], STRINGS[54] + this.platform.getName() + STRINGS[53] + params.getShareType());
            try {
                this.dispatchShare(params);
            } catch (Throwable e) {
                Logger.w(STRINGS[16], STRINGS[52] + e.getMessage());
                e.printStackTrace();
                this.notifyError(9, ErrorCodeEnum.SHARE_FAIL, STRINGS[52] + e.getMessage());
            }
        } else {
            this.notifyError(9, ErrorCodeEnum.SHARE_FAIL, STRINGS[3]);
        }
    }

    /**
     * Launches the activity named by STRINGS[1] in the target package. The bundle marks request
     * type 1 and carries a new transaction recorded under action 1, and the intent carries the
     * same package, appId and signature extras that sendRequest uses.
     */
    protected void authInternal(String scope) {
        if (this.isWechatInstalled()) {
            int vcode = this.platform.getVcode();
            String packageName = this.platform.getContext().getPackageName();
            String appIdExtra = STRINGS[4] + this.appId;
            Intent intent = new Intent();
            intent.setClassName(STRINGS[13], STRINGS[1]);
            Bundle bundle = new Bundle();
            bundle.putInt(STRINGS[6], 1);
            // The transaction is stored before the launch so it is already in place when
            // handleAuthResult handles the reply.
            String transaction = System.currentTimeMillis() + "";
            this.pendingRequests.put(transaction, 1);
            bundle.putString(STRINGS[7], transaction);
            bundle.putString(STRINGS[5], STRINGS[9]);
            bundle.putString(STRINGS[2], STRINGS[0]);
            intent.putExtras(bundle);
            intent.putExtra(STRINGS[12], vcode);
            intent.putExtra(STRINGS[8], packageName);
            intent.putExtra(STRINGS[10], appIdExtra);
            intent.putExtra(STRINGS[11], buildSignature(appIdExtra, vcode, packageName));
            // NEW_TASK is needed because the platform's context need not be an Activity, and
            // MULTIPLE_TASK lets the target open in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            this.platform.getContext().startActivity(intent);
        } else {
            // Reported under action 1, the same action authorization requests are stored under.
            this.notifyError(1, ErrorCodeEnum.AUTH_FAIL, STRINGS[3]);
        }
    }

    /**
     * Fetches user info only while the platform's authorization is valid; otherwise it starts
     * authorization, and no user info is fetched in this call.
     */
    protected void showUserInternal(String scope) {
        if (this.platform.isAuthValid()) {
            this.startUserInfoTask();
        } else {
            this.authInternal(null);
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, reporting a single error under
     * action 9: appId, appSecret, null params, share-type range, then the image and file checks.
     */
    protected boolean checkShareParams(ShareParams params) {
        if (TextUtils.isEmpty(this.appId)) {
            Logger.ee(STRINGS[16], STRINGS[19]);
            this.notifyError(9, ErrorCodeEnum.MISS_APPID);
            return false;
        }
        if (TextUtils.isEmpty(this.appSecret)) {
            Logger.ee(STRINGS[16], STRINGS[24]);
            this.notifyError(9, ErrorCodeEnum.MISS_APPSECRET);
            return false;
        }
        if (params == null) {
            Logger.ee(STRINGS[16], STRINGS[21]);
            this.notifyError(9, ErrorCodeEnum.MISS_SHARE_PARAMS);
            return false;
        }
        // Types 1 to 8 pass, except 6; for example type 6 or 0 goes straight to INVALID_MEDIATYPE,
        // while type 7 goes on to the path checks.
        if (params.getShareType() > 0 && params.getShareType() <= 8 && params.getShareType() != 6) {
            String imagePath = params.getImagePath();
            String filePath = params.getFilePath();
            if (!TextUtils.isEmpty(imagePath)) {
                File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    Logger.ee(STRINGS[16], STRINGS[17]);
                    this.notifyError(9, ErrorCodeEnum.FILE_NOT_EXIST);
                    return false;
                }
                // 10485760 bytes is 10 MiB; a file of exactly that size still passes because the
                // test is strictly greater.
                if (imageFile.exists() && imageFile.length() > 10485760L) {
                    Logger.ee(STRINGS[16], STRINGS[22]);
                    this.notifyError(9, ErrorCodeEnum.PIC_SIZE_OUT_LIMIT);
                    return false;
                }
            } else if (params.getShareType() == 2 && params.getImageData() == null) {
                Logger.ee(STRINGS[16], STRINGS[23]);
                this.notifyError(9, ErrorCodeEnum.IMAGE_PARA_EMPTY);
                return false;
            }
            // Whenever filePath is non-empty it is checked for every accepted type, not only for
            // file shares.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    Logger.ee(STRINGS[16], STRINGS[17]);
                    this.notifyError(9, ErrorCodeEnum.FILE_NOT_EXIST);
                    return false;
                }
                if (file.exists() && file.length() > 10485760L) {
                    Logger.ee(STRINGS[16], STRINGS[20]);
                    this.notifyError(9, ErrorCodeEnum.FILE_SIZE_OUT_LIMIT);
                    return false;
                }
            }
            return true;
        }
        Logger.ee(STRINGS[16], this.platform.getName() + STRINGS[18] + params.getShareType());
        this.notifyError(9, ErrorCodeEnum.INVALID_MEDIATYPE);
        return false;
    }

    /**
     * Picks the builder by share type. For every type except text, an existing image file comes
     * first, then a bitmap that has not been recycled, and otherwise the path variant runs with an
     * empty path. Types 6 and 7 send filePath as the payload and pass the image only as a
     * thumbnail source; unknown types report SHARE_FAIL under the current action.
     */
    private void dispatchShare(ShareParams params) {
        int shareType = params.getShareType();
        String text = params.getText();
        String imagePath = params.getImagePath();
        Bitmap imageData = params.getImageData();
        String musicUrl = params.getMusicUrl();
        String url = params.getUrl();
        String filePath = params.getFilePath();
        String extInfo = params.getExtInfo();
        switch (shareType) {
            case 1:
                this.shareText(text, params);
                break;
            case 2:
                // A path that is non-empty but names no file falls through to the bitmap check.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareImagePath(imagePath, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareImageBitmap(imageData, params);
                    break;
                }
                this.shareImagePath("", params);
                break;
            case 3:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareWebLink(imagePath, url, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareWebLinkBitmap(imageData, url, params);
                    break;
                }
                this.shareWebLink("", url, params);
                break;
            case 4:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareMusic(imagePath, musicUrl, url, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareMusicBitmap(imageData, musicUrl, url, params);
                    break;
                }
                this.shareMusic("", musicUrl, url, params);
                break;
            case 5:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareVideo(imagePath, url, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareVideoBitmap(imageData, url, params);
                    break;
                }
                this.shareVideo("", url, params);
                break;
            case 6:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareAppMessage(filePath, extInfo, imagePath, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareAppMessageBitmap(filePath, extInfo, imageData, params);
                    break;
                }
                this.shareAppMessage(filePath, extInfo, "", params);
                break;
            case 7:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareFile(filePath, imagePath, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareFileBitmap(filePath, imageData, params);
                    break;
                }
                this.shareFile(filePath, "", params);
                break;
            case 8:
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    this.shareEmoji(imagePath, params);
                    break;
                }
                if (imageData != null && !imageData.isRecycled()) {
                    this.shareEmojiBitmap(imageData, params);
                    break;
                }
                this.shareEmoji("", params);
                break;
            default:
                this.notifyError(this.action, ErrorCodeEnum.SHARE_FAIL, STRINGS[28] + params.getShareType());
                break;
        }
    }

    /**
     * A path starting with the STRINGS[14] prefix is copied into the SD cache directory when
     * DeviceInfo reports the card state, and the copy's path is sent. If the copy is missing
     * afterward, or the card state is false, the file is read through readFileLimited with a limit
     * of 524288 bytes (512 KiB) and sent as data. Any other path is sent unchanged.
     */
    private void shareImagePath(String imagePath, ShareParams params) {
        ImageReq request = new ImageReq();
        if (imagePath.startsWith(STRINGS[14])) {
            if (DeviceInfo.getInstance().getSdcardState()) {
                File source = new File(imagePath);
                File cached = new File(FileUtils.getSdCachePath(), source.getName());
                FileUtils.copyFile(imagePath, FileUtils.getSdCachePath(), source.getName());
                // Whether the copy exists afterward, not any result from copyFile, decides between
                // sending a path and sending bytes.
                if (cached.exists()) {
                    request.imagePath = cached.getAbsolutePath();
                } else {
                    request.imageData = WechatUtils.readFileLimited(imagePath, 524288L);
                }
            } else {
                request.imageData = WechatUtils.readFileLimited(imagePath, 524288L);
            }
        } else {
            request.imagePath = imagePath;
        }
        this.sendRequest(request, params, null);
    }

    /**
     * Encodes the bitmap as PNG, which ignores the quality value because it is lossless, and sends
     * the bytes as image data. Any throwable is rethrown unchecked for shareInternal to catch.
     */
    private void shareImageBitmap(Bitmap bitmap, ShareParams params) {
        try {
            ImageReq request = new ImageReq();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            request.imageData = stream.toByteArray();
            this.sendRequest(request, params, null);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only the text is set here; sendRequest also copies the text and title from params into the
     * message.
     */
    private void shareText(String text, ShareParams params) {
        TextReq request = new TextReq();
        request.text = text;
        this.sendRequest(request, params, null);
    }

    /**
     * The thumbnail bytes come from WechatUtils.thumbFromPath, and the title and text are added
     * from params in sendRequest.
     */
    private void shareWebLink(String thumbPath, String url, ShareParams params) {
        WebLinkReq request = new WebLinkReq();
        request.url = url;
        this.sendRequest(request, params, WechatUtils.thumbFromPath(thumbPath));
    }

    private void shareWebLinkBitmap(Bitmap thumb, String url, ShareParams params) {
        WebLinkReq request = new WebLinkReq();
        request.url = url;
        this.sendRequest(request, params, WechatUtils.thumbFromBitmap(thumb));
    }

    /**
     * Carries both the page url and musicUrl; this method and shareMusicBitmap differ only in how
     * the thumbnail bytes are made.
     */
    private void shareMusic(String thumbPath, String musicUrl, String url, ShareParams params) {
        MusicReq request = new MusicReq();
        request.url = url;
        request.musicUrl = musicUrl;
        this.sendRequest(request, params, WechatUtils.thumbFromPath(thumbPath));
    }

    private void shareMusicBitmap(Bitmap thumb, String musicUrl, String url, ShareParams params) {
        MusicReq request = new MusicReq();
        request.url = url;
        request.musicUrl = musicUrl;
        this.sendRequest(request, params, WechatUtils.thumbFromBitmap(thumb));
    }

    private void shareVideo(String thumbPath, String url, ShareParams params) {
        VideoReq request = new VideoReq();
        request.url = url;
        this.sendRequest(request, params, WechatUtils.thumbFromPath(thumbPath));
    }

    private void shareVideoBitmap(Bitmap thumb, String url, ShareParams params) {
        VideoReq request = new VideoReq();
        request.url = url;
        this.sendRequest(request, params, WechatUtils.thumbFromBitmap(thumb));
    }

    /**
     * Uses the same prefix and cache-copy rule as shareImagePath, but its fallback reads the file
     * through readFile, with no size limit argument.
     */
    private void shareFile(String filePath, String thumbPath, ShareParams params) {
        FileReq request = new FileReq();
        if (filePath.startsWith(STRINGS[14])) {
            if (DeviceInfo.getInstance().getSdcardState()) {
                File source = new File(filePath);
                File cached = new File(FileUtils.getSdCachePath(), source.getName());
                FileUtils.copyFile(filePath, FileUtils.getSdCachePath(), source.getName());
                if (cached.exists()) {
                    request.filePath = cached.getAbsolutePath();
                } else {
                    request.fileData = WechatUtils.readFile(filePath);
                }
            } else {
                request.fileData = WechatUtils.readFile(filePath);
            }
        } else {
            request.filePath = filePath;
        }
        this.sendRequest(request, params, null);
    }

    /**
     * Sends filePath exactly as given, without the cache-copy step that shareFile applies.
     */
    private void shareFileBitmap(String filePath, Bitmap thumb, ShareParams params) {
        FileReq request = new FileReq();
        request.filePath = filePath;
        this.sendRequest(request, params, null);
    }

    /**
     * Gives filePath the same prefix and cache-copy handling as shareFile, then attaches extInfo;
     * the request goes out with no thumbnail bytes.
     */
    private void shareAppMessage(String filePath, String extInfo, String thumbPath, ShareParams params) {
        AppMessageReq request = new AppMessageReq();
        if (filePath.startsWith(STRINGS[14])) {
            if (DeviceInfo.getInstance().getSdcardState()) {
                File source = new File(filePath);
                File cached = new File(FileUtils.getSdCachePath(), source.getName());
                FileUtils.copyFile(filePath, FileUtils.getSdCachePath(), source.getName());
                if (cached.exists()) {
                    request.filePath = cached.getAbsolutePath();
                } else {
                    request.fileData = WechatUtils.readFile(filePath);
                }
            } else {
                request.fileData = WechatUtils.readFile(filePath);
            }
        } else {
            request.filePath = filePath;
        }
        request.extInfo = extInfo;
        this.sendRequest(request, params, null);
    }

    private void shareAppMessageBitmap(String filePath, String extInfo, Bitmap thumb, ShareParams params) {
        AppMessageReq request = new AppMessageReq();
        request.filePath = filePath;
        request.extInfo = extInfo;
        this.sendRequest(request, params, null);
    }

    /**
     * When the card state holds, the copy must exist and match the source's length, or a
     * FileNotFoundException naming the copy is thrown and rethrown unchecked, so a partial copy is
     * never sent. The thumbnail is always built from the original emojiPath, not from the copy.
     */
    private void shareEmoji(String emojiPath, ShareParams params) {
        try {
            EmojiReq request = new EmojiReq();
            if (emojiPath.startsWith(STRINGS[14])) {
                if (DeviceInfo.getInstance().getSdcardState()) {
                    File source = new File(emojiPath);
                    File cached = new File(FileUtils.getSdCachePath(), source.getName());
                    FileUtils.copyFile(emojiPath, cached.getParentFile().getAbsolutePath(), cached.getName());
                    if (!cached.exists() || cached.length() != source.length()) {
                        throw new FileNotFoundException(cached.getAbsolutePath());
                    }
                    request.emojiPath = cached.getAbsolutePath();
                } else {
                    request.emojiData = WechatUtils.readFileLimited(emojiPath, 524288L);
                }
            } else {
                request.emojiPath = emojiPath;
            }
            this.sendRequest(request, params, WechatUtils.thumbFromPath(emojiPath));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The same bitmap is used twice: PNG-encoded as the emoji data, and passed through
     * thumbFromBitmap as the thumbnail.
     */
    private void shareEmojiBitmap(Bitmap bitmap, ShareParams params) {
        try {
            EmojiReq request = new EmojiReq();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            request.emojiData = stream.toByteArray();
            this.sendRequest(request, params, WechatUtils.thumbFromBitmap(bitmap));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Validates the request, wraps it in a WechatMessage with text and title from params, vcode
     * and the thumbnail, then validates the message. The first code that is not OK is reported
     * under the current action and nothing is launched. Only then is the message turned into a
     * bundle, given a transaction, the scene from getScence and request type 2, and sent to the
     * target activity.
     */
    private void sendRequest(BaseRequest request, ShareParams params, byte[] thumbData) {
        ErrorCodeEnum requestError = request.validate();
        if (requestError != ErrorCodeEnum.OK) {
            this.notifyError(this.action, requestError);
            return;
        }
        WechatMessage message = new WechatMessage(request);
        message.text = params.getText();
        message.title = params.getTitle();
        message.vcode = this.platform.getVcode();
        message.thumbData = thumbData;
        ErrorCodeEnum messageError = message.checkArgs();
        if (messageError != ErrorCodeEnum.OK) {
            this.notifyError(this.action, messageError);
            return;
        }
        Bundle bundle = WechatMessageBundler.toBundle(message);
        String appIdExtra = STRINGS[4] + this.appId;
        Intent intent = new Intent();
        intent.setClassName(STRINGS[13], STRINGS[1]);
        String transaction = String.valueOf(System.currentTimeMillis());
        // Stored under 9, the action handleAuthResult reports for this reply; two sends within the
        // same millisecond share a key, and the later one replaces the earlier.
        this.pendingRequests.put(transaction, 9);
        bundle.putString(STRINGS[7], transaction);
        bundle.putInt(STRINGS[29], params.getScence());
        bundle.putInt(STRINGS[6], 2);
        intent.putExtras(bundle);
        String packageName = this.context.getPackageName();
        intent.putExtra(STRINGS[12], this.platform.getVcode());
        intent.putExtra(STRINGS[8], packageName);
        intent.putExtra(STRINGS[10], appIdExtra);
        // The signature is built from the same appIdExtra, vcode and packageName placed in the
        // extras above.
        intent.putExtra(STRINGS[11], buildSignature(appIdExtra, this.platform.getVcode(), packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Starts from this.context rather than the platform's context used in authInternal;
        // FLAG_ACTIVITY_NEW_TASK is what allows a context that is not an Activity.
        this.context.startActivity(intent);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T appears only in the throws clause, so at each call site the compiler infers
        // RuntimeException and checked exceptions pass through undeclared; the return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
