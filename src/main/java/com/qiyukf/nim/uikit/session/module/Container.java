/*
 * Holds the fragment, its activity, the session account and type, and the ModuleProxy that session
 * modules share, so a module reaches its host through this object and not the concrete screen.
 */
package com.qiyukf.nim.uikit.session.module;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Module的Fragment的宿主，和具体的界面解耦
 */
public class Container {


    public Container(Fragment fragment, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }

    public final Fragment fragment;

    public final Activity activity;

    public String account;

    public final SessionTypeEnum sessionType;

    public final ModuleProxy proxy;

    /**
     * Replaces the account, the only field that can change after construction.
     */
    public void setAccount(String sessionId) {
        this.account = sessionId;
    }
}
