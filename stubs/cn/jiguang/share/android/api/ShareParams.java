// Stand-in for the share SDK core's share parameters (the core is not part of this plug-in).
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {

    private int shareType;
    private int scence;
    private String text;
    private String title;
    private String imagePath;
    private Bitmap imageData;
    private String musicUrl;
    private String url;
    private String filePath;
    private String extInfo;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getScence() {
        return scence;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * This stub has no setTitle or setUrl, so title and url stay null, unlike the SDK's
     * ShareParams, where the host sets both.
     */
    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
