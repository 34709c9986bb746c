package com.qiyukf.nimlib.biz.response.ysf;

import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.biz.response.talk.TalkNotify;

/**
 * <pre>
 *  消息收发通知
 * </pre>
 */
@ResponseID(service = 101, command = "2")
public class YsfTalkNotify extends TalkNotify {

}
