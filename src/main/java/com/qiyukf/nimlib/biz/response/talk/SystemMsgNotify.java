/*
 * A service 7, command 3 message decoded exactly like TalkNotify, as a single property record.
 */
package com.qiyukf.nimlib.biz.response.talk;

import com.qiyukf.nimlib.biz.response.ResponseID;

@ResponseID(service = 7, command = "3")
public class SystemMsgNotify extends TalkNotify {
}
