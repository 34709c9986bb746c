package com.qiyukf.nimlib.biz.response.ysf;

import com.qiyukf.nimlib.biz.response.ResponseID;
import com.qiyukf.nimlib.biz.response.talk.SystemMsgNotify;

/**
 * <pre>
 *  系统通知
 * </pre>
 */

@ResponseID(service = 101, command = "3")
public class YsfSystemMsgNotify extends SystemMsgNotify {
}
