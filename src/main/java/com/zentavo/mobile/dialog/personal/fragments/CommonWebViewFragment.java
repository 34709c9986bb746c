/*
 * Personal-center page that shows a full-size WebView, set up by WebViewUtils.init, and loads the
 * url argument when one is given. The type argument only decides whether the lottery red point is
 * hidden. The WebView is destroyed when the fragment's view goes away.
 */
package com.zentavo.mobile.dialog.personal.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.WebViewUtils;

/**
 * 个人中心里的网页页面。参数 url 为页面地址，type 为入口：1 我的优惠券，2 社区，3 抽奖，4 问卷，5 自定义活动，6 优惠券活动
 */
public class CommonWebViewFragment extends Fragment {

    private static final int TYPE_LOTTERY = 3;

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle; a missing type reads as 0, which
        // matches no entry.
        Bundle args = getArguments();
        String url = args.getString("url");
        int type = args.getInt("type");
        SGLog.i("personal web page type " + type + ", url " + url);

        // The WebView itself is the fragment's root view, sized to fill its parent.
        mWebView = WebViewUtils.init(new WebView(getActivity()));
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A null or empty url leaves a blank WebView.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        // 抽奖入口打开后，抽奖小红点在浮标和个人中心里都消失（其他入口的红点在个人中心点击时已清除）
        if (type == TYPE_LOTTERY) {
            SGNewFloatView.getInstance().hideActivitiesDrawRedPoint();
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Destroyed and cleared together so the released WebView is never used again.
            mWebView.destroy();
            mWebView = null;
        }
    }
}
