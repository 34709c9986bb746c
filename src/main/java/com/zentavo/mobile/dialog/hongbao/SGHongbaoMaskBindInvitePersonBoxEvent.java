/*
 * Callback for the invite-code box; receives the trimmed, non-empty code.
 */
package com.zentavo.mobile.dialog.hongbao;

/**
 * 绑定邀请人输入框的确认事件，参数是输入的邀请码
 */
public abstract class SGHongbaoMaskBindInvitePersonBoxEvent {
    protected abstract void onBindInvitePerson(String code);
}
