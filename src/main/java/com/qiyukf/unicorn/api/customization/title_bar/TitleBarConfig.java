package com.qiyukf.unicorn.api.customization.title_bar;

import java.io.Serializable;

/**
 * Title-bar buttons of the chat screen. A resource id or colour of 0 keeps the built-in one.
 */
public class TitleBarConfig implements Serializable {

    /**
     * Kept inside the serialised YSFOptions, so changing this value stops earlier saved copies
     * from loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Drawable resource ids of the "switch to human", "evaluate" and "quit" buttons.
     */
    public int titleBarRightHumanBtnBack;
    public int titleBarRightEvaluatorBtnBack;
    public int titleBarRightQuitBtnBack;

    /**
     * Colour of the text buttons on the right.
     */
    public int titleBarRightTextColor;
}
