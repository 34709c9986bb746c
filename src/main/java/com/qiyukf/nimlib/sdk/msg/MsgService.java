package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.AbortableFuture;
import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息的发送、本地更新与附件下载
 */
public interface MsgService {

    /**
     * 消息先存入本地库，服务器确认后记下服务器的消息 id 与时间，状态变化经 observeMsgStatus 通知
     *
     * @param resend 重发一条已存的消息
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /**
     * 把消息的内容、附件、扩展字段与状态写回本地库
     *
     * @param notify 是否经 observeMsgStatus 通知
     */
    void updateMessage(IMMessage message, boolean notify);

    /**
     * 把消息的状态与附件写回本地库
     *
     * @param notify 是否经 observeMsgStatus 通知
     */
    void updateIMMessageStatus(IMMessage message, boolean notify);

    /**
     * 下载文件附件；进度经 observeAttachmentProgress、结果经 observeMsgStatus 通知。
     * 文件已在本地时回调 414
     *
     * @param thumb 图片、视频只取缩略图
     */
    AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb);
}
