/*
 * Feeds a grid of BaseAction entries, each cell showing an icon and a label and reusing recycled
 * cell views. The icon comes from a resource id or, when that id is 0, from an image URL loaded
 * asynchronously through ImageLoaderKit. The label comes from a string resource or, when that id
 * is 0, from the action's title text; its colour always comes from the action.
 */
package com.qiyukf.nim.uikit.session.module.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.zentavo.sdk.R;

import java.util.List;

public class ActionsGridviewAdapter extends BaseAdapter {

    private Context context;
    private List<BaseAction> baseActions;

    public ActionsGridviewAdapter(Context context, List<BaseAction> baseActions) {
        this.context = context;
        this.baseActions = baseActions;
    }

    @Override
    public int getCount() {
        return baseActions.size();
    }

    @Override
    public Object getItem(int position) {
        return baseActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the id, so ids stay stable only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, and only when the grid has no recycled view to hand back.
            convertView = LayoutInflater.from(context).inflate(R.layout.ysf_actions_item_layout, null);
        }
        BaseAction baseAction = baseActions.get(position);
        if (baseAction.getIconResId() == 0) {
            // The callback fills in the bitmap later on this captured cell; a failed load leaves
            // the icon as it was.
            final View itemLayout = convertView;
            ImageLoaderKit.loadBitmap(baseAction.getImageUrl(), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    ((ImageView) itemLayout.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Throwable throwable) {

                }
            });
        } else {
            ((ImageView) convertView.findViewById(R.id.imageView)).setBackgroundResource(baseAction.getIconResId());
        }
        if (baseAction.getTitleId() == 0) {
            ((TextView) convertView.findViewById(R.id.textView)).setText(baseAction.getTitle());
        } else {
            ((TextView) convertView.findViewById(R.id.textView)).setText(context.getString(baseAction.getTitleId()));
        }
        //设置按钮字体颜色
        ((TextView) convertView.findViewById(R.id.textView)).setTextColor(baseAction.getActionFontColor());

        return convertView;
    }
}
