package com.qiyukf.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter whose rows are TViewHolders chosen per position by the delegate. The list is the
 * caller's own: changes to it show after notifyDataSetChanged().
 */
public class TAdapter<T> extends BaseAdapter {

    protected final Context context;

    private final List<T> items;

    private final TAdapterDelegate delegate;

    private final LayoutInflater inflater;

    /**
     * Holder class to view type, numbered in the order the classes are first met.
     */
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions past the end give null, which refresh then receives.
        return position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The count must cover every holder class, or the later classes fall back to rows that are
        // never recycled.
        return delegate.getViewTypeCount();
    }

    /**
     * Classes met after the delegate's count is used up get IGNORE_ITEM_VIEW_TYPE: their rows are
     * not recycled rather than handed another class's view.
     */
    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = delegate.viewHolderAtPosition(position);
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // A new class gets the next free number: the first holder class met is 0, the next is
            // 1. The map is never cleared, so the numbers stay fixed for the adapter's lifetime.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        // ListView accepts only types from 0 to getViewTypeCount() - 1.
        return type < getViewTypeCount() ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends TViewHolder> clazz = delegate.viewHolderAtPosition(position);
        // A row is reused only when its holder is of the class wanted here.
        if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != clazz) {
            convertView = newView(clazz, parent);
        }
        ((TViewHolder) convertView.getTag()).refresh(getItem(position));
        onRefreshView(position);
        return convertView;
    }

    /**
     * Called after the row at position was refreshed.
     */
    protected void onRefreshView(int position) {
    }

    private View newView(Class<? extends TViewHolder> clazz, ViewGroup parent) {
        TViewHolder holder;
        try {
            // newInstance needs a public no-arg constructor, so holder classes must be top-level
            // or static nested.
            holder = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(clazz.getName() + " needs a public no-arg constructor", e);
        }
        holder.adapter = this;
        holder.context = context;
        // attachToRoot false: the parent supplies the layout params, and ListView adds the row
        // itself.
        holder.view = inflater.inflate(holder.getResId(), parent, false);
        holder.view.setTag(holder);
        // view and context are set before inflate() so that it can look up child views.
        holder.inflate();
        return holder.view;
    }
}
