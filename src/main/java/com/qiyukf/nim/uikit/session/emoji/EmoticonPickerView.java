/*
 * Shows the emoticon table as a seven-column grid. The adapter and the click handler both index
 * `MoonUtil.EMOTICONS` by grid position. A cell shows the emoji, and a tap passes the tag to the
 * listener set by `show`; taps before `show` are ignored.
 */
package com.qiyukf.nim.uikit.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The emoticon panel of the input area: a grid of MoonUtil's emoticons; a tap hands the
 * emoticon's tag to the listener given to show().
 */
public class EmoticonPickerView extends GridView {

    /**
     * Null until `show` is called.
     */
    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(new EmoticonAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Grid position is the table index, because the adapter lists `EMOTICONS` in
                    // order. The listener gets column 0, the tag, not the emoji shown.
                    listener.onEmojiSelected(MoonUtil.EMOTICONS[position][0]);
                }
            }
        });
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * One cell for each row of `EMOTICONS`; the item is the tag and the id is the position.
     */
    private static class EmoticonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MoonUtil.EMOTICONS.length;
        }

        @Override
        public Object getItem(int position) {
            return MoonUtil.EMOTICONS[position][0];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its style from when it was made; only its text is set again.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(26);
                cell.setPadding(0, 12, 0, 12);
            }
            // The cell shows column 1, the emoji, while a click hands out column 0.
            cell.setText(MoonUtil.EMOTICONS[position][1]);
            return cell;
        }
    }
}
