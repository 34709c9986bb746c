/*
 * Pages forward through a list of image URLs, one at a time. start() passes the list and a
 * starting index. onCreate checks them and puts a click listener on a single ImageView. show()
 * loads the URL at index and puts the position in the title. index is the only state that changes,
 * and it grows by one on each tap.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qiyukf.nim.uikit.ImageLoaderKit;

import java.util.ArrayList;

/**
 * Shows one of a message's images full screen, starting at the tapped one; a tap shows the next,
 * and a tap on the last one closes the screen.
 */
public class UrlImagePreviewActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    private ArrayList<String> urls;
    private int index;
    private ImageView imageView;

    public static void start(Context context, ArrayList<String> urls, int index) {
        Intent intent = new Intent(context, UrlImagePreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // A missing list, or an index outside 0..size-1, closes the screen. An empty list always
        // fails this check because no index is in range. Passing the check keeps urls.get(index)
        // in show() within bounds.
        if (urls == null || index < 0 || index >= urls.size()) {
            finish();
            return;
        }
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advance while a later image exists. For example, with 3 URLs starting at 0, two
                // taps show 1 and then 2, and the tap on index 2 finishes.
                if (index + 1 < urls.size()) {
                    index++;
                    show();
                } else {
                    finish();
                }
            }
        });
        setContentView(imageView);
        show();
    }

    private void show() {
        // The position is shown 1-based, so index 0 of 3 gives "1/3".
        setTitle((index + 1) + "/" + urls.size());
        ImageLoaderKit.displayImage(urls.get(index), imageView);
    }
}
