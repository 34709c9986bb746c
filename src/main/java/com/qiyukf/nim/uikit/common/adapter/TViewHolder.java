package com.qiyukf.nim.uikit.common.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of a TAdapter list. The adapter makes it from its class (public no-arg constructor),
 * inflates getResId() once, calls inflate(), then refresh(item) for every item the row shows.
 */
public abstract class TViewHolder {

    protected Context context;

    protected View view;

    /**
     * Set by TAdapter.newView.
     */
    TAdapter<?> adapter;

    protected abstract int getResId();

    protected abstract void inflate();

    /**
     * item is null when the position is past the end of the list.
     */
    protected abstract void refresh(Object item);

    public TAdapter<?> getAdapter() {
        return adapter;
    }
}
