package com.qiyukf.unicorn.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views of a TagFlowLayout from a list; after the list changes,
 * notifyDataChanged() builds them again.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;

    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        // Does nothing until the adapter has been handed to a TagFlowLayout.
        if (layout != null) {
            layout.onDataChanged();
        }
    }

    int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }
}
