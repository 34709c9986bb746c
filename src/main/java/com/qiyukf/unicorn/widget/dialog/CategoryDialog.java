/*
 * Builds every row in code inside one vertical LinearLayout, where the title is always child 0 and
 * each later child is one choice. setItems rebuilds only those later rows, so the title set
 * through setTitle survives any number of item changes. The window is stretched to full width, and
 * the constructor's gravity decides whether it sits centred or at the bottom.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.zentavo.sdk.R;

/**
 * A title over a list of choices (the staff groups a user may ask for), at the centre or the
 * bottom of the screen. A tap closes it and tells the listener the item's index.
 */
public class CategoryDialog extends Dialog {

    private final LinearLayout root;
    private final TextView titleView;
    private UnicornDialog.OnClickListener listener;

    /**
     * gravity goes straight into the window's layout params, for example Gravity.BOTTOM to anchor
     * the dialog at the screen's bottom edge.
     */
    public CategoryDialog(Context context, int gravity) {
        super(context, R.style.ysf_popup_dialog_style);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.ysf_white));
        titleView = newRow(context, R.color.ysf_grey_999999);
        root.addView(titleView);
        setContentView(root);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Stretches the window across the screen, so each row's MATCH_PARENT width fills it edge
        // to edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItems(String[] items) {
        // Keeps child 0, the title, and drops every old item row, so repeated calls replace items
        // rather than append them. With only the title present, this removes zero views.
        root.removeViews(1, root.getChildCount() - 1);
        for (int i = 0; i < items.length; i++) {
            // Gives each row its own copy of the loop index. Three items give rows that report 0,
            // 1 and 2.
            final int which = i;
            TextView item = newRow(getContext(), R.color.ysf_blue_5092e1);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before notifying, so the dialog closes on any tap, even when no
                    // listener is set.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                }
            });
            root.addView(item);
        }
    }

    public void setOnClickListener(UnicornDialog.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * All rows are full width with 14dp padding on every side and 15sp text. Only the colour
     * differs: grey for the title, blue for the items.
     */
    private static TextView newRow(Context context, int colorRes) {
        TextView row = new TextView(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = ScreenUtils.dp2px(14);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(15);
        row.setTextColor(context.getResources().getColor(colorRes));
        return row;
    }
}
