package com.qiyukf.nim.uikit.common.adapter;

/**
 * Tells a TAdapter which holder class draws each row and how many classes the list can hold.
 */
public interface TAdapterDelegate {

    int getViewTypeCount();

    /**
     * Called by both getItemViewType and getView for the same position.
     */
    Class<? extends TViewHolder> viewHolderAtPosition(int position);
}
