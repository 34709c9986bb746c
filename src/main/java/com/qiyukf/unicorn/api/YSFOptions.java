package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.customization.title_bar.TitleBarConfig;

import java.io.Serializable;

/**
 * Options the app gives the customer-service SDK at init. PersistentOptions saves them with Java
 * serialisation, so every kept field is Serializable; the click listener is app code and is not
 * saved.
 */
public class YSFOptions implements Serializable {

    /**
     * Saved options are read back with Java serialisation, so changing this value makes earlier
     * saved copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Chat-screen looks; null keeps the built-in ones.
     */
    public UICustomization uiCustomization;

    /**
     * Title-bar icons and text colour; null keeps the built-in ones.
     */
    public TitleBarConfig titleBarConfig;

    /**
     * Taps on links in bot cards (order list, detail and status) go here; null ignores them.
     */
    public transient OnMessageItemClickListener onMessageItemClickListener;

    /**
     * Staff-group choice as a dialog as well as in the list: 0 or less none, 1 centred, any other
     * value at the bottom.
     */
    public int categoryDialogStyle;

    /**
     * Incoming file, image and audio attachments are fetched as they arrive (NIM's default).
     */
    public boolean preloadAttach = true;
}
