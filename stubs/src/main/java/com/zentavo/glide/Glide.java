// Stands in for the SDK maker's relocated copy of the Glide 3 image loader: hands every call on to
// com.bumptech.glide (Glide 3.7.0), so with(...).load(...).crossFade().error(...).into(...) works.
package com.zentavo.glide;

import android.app.Activity;

import com.bumptech.glide.RequestManager;

public class Glide {

    public static RequestManager with(Activity activity) {
        return com.bumptech.glide.Glide.with(activity);
    }
}
