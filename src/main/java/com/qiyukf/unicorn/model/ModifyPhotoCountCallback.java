/*
 * Callback that adds a photo from a Bitmap, or removes photos given an int delta.
 */
package com.qiyukf.unicorn.model;

import android.graphics.Bitmap;

public interface ModifyPhotoCountCallback {

    void addPhoto(Bitmap bitmap);

    void removePhoto(int delta);

}
