package com.qiyukf.nimlib.biz.response.ysf;

import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.biz.response.talk.TalkResponse;

/**
 * <pre>
 *  消息收发
 * </pre>
 */
@ResponseID(service = 101, command = "1")
public class YsfTalkResponse extends TalkResponse {

}
