package com.qiyukf.nim.uikit.common.ui.listview;

import android.widget.ListView;

/**
 * Static helpers that keep no state.
 */
public class ListViewUtil {

    /**
     * Puts the item at position (0 when negative) offset pixels below the list's top.
     */
    public static void scrollToPosition(ListView listView, int position, int offset) {
        listView.setSelectionFromTop(Math.max(0, position), offset);
    }
}
