/*
 * Decides which entries of a string menu list are shown as selected. The constructor passes the
 * list to the superclass and also keeps it, together with a type flag, a single selected value and
 * a set of selected entries, so that isSelected can look entries up by position.
 */
package com.qiyukf.unicorn.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.nim.uikit.common.adapter.TAdapter;
import com.qiyukf.nim.uikit.common.adapter.TAdapterDelegate;
import com.zentavo.sdk.R;

import java.util.List;
import java.util.Set;

public class MenuAdapter extends TAdapter<String> {

    private int type;

    private String selectValue;

    private Set<String> selectItems;

    private List<String> items;

    public MenuAdapter(Context context, List<String> items, TAdapterDelegate viewTypeDelegate,
            int type, String selectValue, Set<String> selectItems) {
        super(context, items, viewTypeDelegate);
        this.type = type;
        this.selectValue = selectValue;
        this.items = items;
        this.selectItems = selectItems;
    }

    /**
     * The checks run in order: position 0 counts as selected when type is 1 and selectValue is
     * empty, whatever its text. Otherwise the localized "all" entry is never selected, and any
     * other entry is selected only if selectItems contains its text.
     */
    public boolean isSelected(int position) {
        if (position == 0 && type == 1 && TextUtils.isEmpty(selectValue)) {
            return true;
        } else if (context.getString(R.string.ysf_leave_msg_menu_item_all).equals(items.get(position))) {
            return false;
        } else {
            return selectItems.contains(items.get(position));
        }
    }

}
