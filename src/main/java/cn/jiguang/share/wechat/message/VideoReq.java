package cn.jiguang.share.wechat.message;

// A video is shared by its page's url, with the same rule as a web link.
public class VideoReq extends WebLinkReq {
}
