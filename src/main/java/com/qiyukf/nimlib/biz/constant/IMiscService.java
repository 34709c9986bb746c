/*
 * Misc service constants; unlike most services here, these command ids are ints, not bytes.
 */
package com.qiyukf.nimlib.biz.constant;

public interface IMiscService {

    interface CommandId {
        int CID_GET_NOS_TOKEN = 0x01;
        int CID_UPLOAD_LOG_NOTIFY = 0x03;
        int CID_UPLOAD_LOG = 0x04;
        int CID_TRANS_AUDIO = 0x05;
        int CID_SDK_STATS_REPORT = 0x0F;
    }

    // 获取NOS Token响应index
    interface NosTokenTag {
        int objectName = 0x01; // 资源名字
        int token = 0x02; // NOS 上传Token
        int bucket = 0x03; // NOS 上传 Bucket
        int expirAt = 0x04; // 过期时间
    }

    // 转换音频index
    interface TransVoiceTag {
        int mime = 0x00;
        int sample = 0x01;
        int audioUrl = 0x02;
        int duration = 0x03;
    }
}
