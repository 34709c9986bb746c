package com.qiyukf.nim.uikit.session.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a message; a tap opens it in the app the system picks (browser, dialer).
 */
public class CustomURLSpan extends URLSpan {

    public CustomURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // The span has no label at hand, so text is null.
        onURLClick(widget.getContext(), getURL(), null);
    }

    /**
     * A link without a scheme is taken as http. text is the link's label in the message, if any;
     * nothing happens for an empty url or when no app opens it.
     */
    public static void onURLClick(Context context, String url, String text) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no app handles the link, the tap does nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this kind of link
        }
    }
}
