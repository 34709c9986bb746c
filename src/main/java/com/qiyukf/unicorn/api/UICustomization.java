package com.qiyukf.unicorn.api;

import java.io.Serializable;

/**
 * Chat-screen looks. A resource id or colour of 0, and a size of 0 or less, mean "not set": the
 * built-in look stays.
 */
public class UICustomization implements Serializable {

    /**
     * Fixed, as instances are passed serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Drawable resource ids of the received (left) and sent (right) message bubbles.
     */
    public int msgItemBackgroundLeft;
    /**
     * 0 keeps the built-in bubble.
     */
    public int msgItemBackgroundRight;

    /**
     * Text colours and size (sp) of text messages.
     */
    public int textMsgColorLeft;
    public int textMsgColorRight;
    /**
     * In sp; 0 or less keeps the built-in size.
     */
    public float textMsgSize;

    /**
     * Link colours in received and sent text messages.
     */
    public int hyperLinkColorLeft;
    public int hyperLinkColorRight;

    /**
     * Size (sp) and colour of the centred tips.
     */
    public float tipsTextSize;
    /**
     * Colour 0 means "not set", so fully transparent black (0x00000000) cannot be chosen.
     */
    public int tipsTextColor;

    /**
     * Drawable resource id and text colour of bot-card buttons.
     */
    public int robotBtnBack;
    /**
     * A button background of 0 keeps the built-in one.
     */
    public int robotBtnTextColor;

    /**
     * 1 is a dark title bar (light icons); anything else a light one.
     */
    public int titleBarStyle;
}
