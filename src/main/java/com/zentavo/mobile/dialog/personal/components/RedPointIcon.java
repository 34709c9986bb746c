/*
 * Drives one slot in the personal-center icon bar. It can show or hide the whole slot, set the
 * icon's text and background, and set a click listener on the container. It also shows or hides
 * the red dot and remembers the last dot status for getRedPointStatus.
 */
package com.zentavo.mobile.dialog.personal.components;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;

/**
 * 个人中心图标栏的一个位置：图标（sg_personal_icon_mv）加右上角小红点（sg_personal_icon_red_point）
 */
public class RedPointIcon {

    private final View container;
    private final TextView iconView;
    private final View redPointView;
    private int index;
    /**
     * Starts at 0, but the dot's visibility stays as the layout defines it until setRedPointStatus
     * is first called.
     */
    private int redPointStatus = 0;

    public RedPointIcon(View container, int index) {
        this.container = container;
        this.index = index;
        // sg_personal_icon_mv must be a TextView in the layout, or the assignment fails with
        // ClassCastException.
        this.iconView = container.findViewById(SGR.id.sg_personal_icon_mv);
        this.redPointView = container.findViewById(SGR.id.sg_personal_icon_red_point);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE takes the slot out of the layout, so the other slots close up the space.
        container.setVisibility(View.GONE);
    }

    public void setName(String name) {
        iconView.setText(name);
    }

    public void setBackground(Drawable drawable) {
        iconView.setBackground(drawable);
    }

    public void setOnclickListener(View.OnClickListener listener) {
        // Set on the container, so a tap anywhere in the slot, not only on the icon, triggers it.
        container.setOnClickListener(listener);
    }

    /**
     * 1 显示小红点，其他值隐藏
     */
    public void setRedPointStatus(int status) {
        redPointStatus = status;
        // The raw status is stored even when it hides the dot; setting 2 hides the dot, but
        // getRedPointStatus then returns 2.
        redPointView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    public int getRedPointStatus() {
        return redPointStatus;
    }
}
