package com.qiyukf.nim.uikit.session.module;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

/**
 * Module与Activity的通信接口
 *
 */

public interface ModuleProxy {
    /**
     * 发送消息
     */
    boolean sendMessage(IMMessage msg, boolean isShowToast);

    /**
     * 保存消息到本地存储里
     */
    void saveMessageToLocal(IMMessage message, boolean mergeFlag, boolean isForceSaveToLocal);

    /**
     * message列表是否允许长按操作
     */
    boolean isLongClickEnabled();

    /**
     * 判断是否允许发送消息
     */
    boolean isAllowSendMessage(boolean isAudio);

    /**
     * message添加时时，Activity可选收起输入面板。
     */
    void shouldCollapseInputPanel();
}
