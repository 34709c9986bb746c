/*
 * Declares callbacks for single-tap, downward-fling and long-press image gestures.
 */
package com.qiyukf.nim.uikit.common.ui.imageview;

public interface ImageGestureListener {
    void onImageGestureSingleTapConfirmed();

    void onImageGestureFlingDown();

    void onImageGestureLongPress();
}
