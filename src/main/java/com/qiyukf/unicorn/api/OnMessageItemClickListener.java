package com.qiyukf.unicorn.api;

import android.content.Context;

/**
 * The app's handler for links tapped in bot cards.
 */
public interface OnMessageItemClickListener {

    /**
     * context is where the tap happened, usable for starting an activity for url.
     */
    void onURLClicked(Context context, String url);
}
