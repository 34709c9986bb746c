package com.qiyukf.nimlib.sdk;

/**
 * SDK 的可选项
 */
public class SDKOptions {

    /**
     * 收到图片、语音、视频消息时是否自动下载其附件（图片、视频为缩略图）
     */
    public boolean preloadAttach = true;
}
