/*
 * Describes one tab of a bot product view: its id, name, an action bean and a list of product
 * entries, each tied to a JSON key by its AttachTag value, plus a tempId that carries no tag.
 */
package com.qiyukf.unicorn.protocol.attach.model;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

import java.util.List;

public class TabListBean implements AttachObject {
    @AttachTag("action")
    private BotProductActionBean action;

    @AttachTag("tab_id")
    private String tab_id;

    @AttachTag("tab_name")
    private String tab_name;

    /**
     * Null until it is filled or set; getList returns the stored reference itself, so changes made
     * through it show in this bean.
     */
    @AttachTag("list")
    private List<BotProductListBean> list;


    /**
     * Untagged, so its value comes only from setTempId.
     */
    private String tempId;

    public BotProductActionBean getAction() {
        return action;
    }

    public void setAction(BotProductActionBean action) {
        this.action = action;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public List<BotProductListBean> getList() {
        return list;
    }

    public void setList(List<BotProductListBean> list) {
        this.list = list;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }
}
