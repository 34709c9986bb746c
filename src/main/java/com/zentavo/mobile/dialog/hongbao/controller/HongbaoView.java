/*
 * Callbacks through which SGHongbaoController passes results to the red-packet panel: loading
 * state, user info, red-packet lists by type, withdraw amounts, wallet records with their page,
 * WeChat binding state, messages, and requests to close or to show the binding view.
 */
package com.zentavo.mobile.dialog.hongbao.controller;

import com.zentavo.sdk.net.service.RedPackService;

import java.util.List;

/**
 * 红包面板的视图接口：SGHongbaoController 把请求结果交给它显示
 */
public interface HongbaoView {

    void showLoading();

    void hideLoading();

    void userInfo(RedPackService.UserInfo userInfo);

    void redPacketList(int type, List<RedPackService.RedPack> list);

    void amountList(List<RedPackService.AmountListItem> list);

    void showMessage(String message);

    void redPackWalletList(List<RedPackService.RedPackWalletItem> list, int page);

    void redPackWechatBindingStatus(RedPackService.isBindWechat bindWechat);

    void closeActive();

    void showBindWechatView();
}
