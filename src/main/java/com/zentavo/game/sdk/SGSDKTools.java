/*
 * Clipboard helper that puts text on the system clipboard as a plain-text clip.
 */
package com.zentavo.game.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * SDK 工具方法
 */
public class SGSDKTools {

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null when the service is unavailable, and the copy is then
        // skipped without an error.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("zentavo", text));
        }
    }
}
