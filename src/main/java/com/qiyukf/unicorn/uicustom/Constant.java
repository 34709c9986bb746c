/*
 * String keys for the actions an action panel can trigger: opening a link, ending a session,
 * capturing or picking photos, videos and files, rating, creating a work order, or a custom
 * action.
 */
package com.qiyukf.unicorn.uicustom;

/**
 * Holds only public static final String values, so each key is a compile-time constant and can
 * serve as a switch case label.
 */
public class Constant {
    /**
     * 动作面板点击打开界面动作
     */
    public static final String ACTION_OPEN_LINK = "open_link";

    /**
     * 动作面板点击结束会话
     */
    public static final String ACTION_CLOSE_SESSION = "close_session";

    /**
     * 动作面板拍照
     */
    public static final String ACTION_TAKE_PHOTO = "take_photo";

    /**
     * 动作面板拍摄视频按钮
     */
    public static final String ACTION_TAKE_VIDIO = "take_video";

    /**
     * 动作面板从相册选择照片
     */
    public static final String ACTION_SELECT_PHOTO = "select_photo";

    /**
     * 动作面板从相册选择视频
     */
    public static final String ACTION_SELECT_VIDIO = "select_video";

    /**
     * 动作面板点击文件发送
     */
    public static final String ACTION_FILE_PICK = "select_file";

    /**
     * 动作面板点击评价
     */
    public static final String ACTION_EVALUATE = "evaluate";

    /**
     * 动作面板点击自定义动作
     */
    public static final String ACTION_CUSTOM = "custom";

    /**
     * 动作面板点击创建工单
     */
    public static final String ACTION_CREATE_WORKSHEET = "create_worksheet";
}
