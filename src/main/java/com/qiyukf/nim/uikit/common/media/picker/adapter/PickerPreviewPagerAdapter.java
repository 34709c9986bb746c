/*
 * Supplies the pages of a ViewPager that previews a list of photos, each page inflating a
 * multi-touch zoomable image view. The page at the starting index is decoded and shown on the
 * calling thread, so it appears at once. Every other page is decoded on a background thread
 * handler, and its bitmap is posted back through a handler tied to the thread that built the
 * adapter. Destroyed pages are cleared and detached, and every page is rebuilt whenever the data
 * set changes.
 */
package com.qiyukf.nim.uikit.common.media.picker.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.common.media.picker.model.PhotoInfo;
import com.qiyukf.nim.uikit.common.ui.imageview.BaseZoomableImageView;
import com.qiyukf.nim.uikit.common.ui.imageview.MultiTouchZoomableImageView;
import com.qiyukf.nimlib.util.media.BitmapDecoder;
import com.qiyukf.nimlib.util.media.ImageUtil;
import com.qiyukf.unicorn.util.SDKhelper;
import com.zentavo.sdk.R;

import java.util.List;

public class PickerPreviewPagerAdapter extends PagerAdapter {

    private int mFirstDisplayImageIndex;
    private List<PhotoInfo> mList;
    private LayoutInflater mInflater;

    private Handler decodeHandler;
    private Handler uiHandler;

    public PickerPreviewPagerAdapter(int index, List<PhotoInfo> list, LayoutInflater inflater) {
        mFirstDisplayImageIndex = index;
        mList = list;
        mInflater = inflater;

        // The decode handler runs on its own thread, and the UI handler binds to the constructing
        // thread's Looper, so the adapter must be built on the main thread for posted
        // setImageBitmap calls to run there.
        decodeHandler = Handlers.getInstance().newThreadHandler();
        uiHandler = new Handler();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        BaseZoomableImageView currentImageView = (BaseZoomableImageView) view.findViewById(R.id.imageView);
        currentImageView.clear();
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as stale after
        // notifyDataSetChanged, so all pages are destroyed and instantiated again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mInflater.inflate(R.layout.ysf_preview_image_layout_multi_touch, null);
        final MultiTouchZoomableImageView currentImageView = (MultiTouchZoomableImageView) view.findViewById(R.id.imageView);

        // Only the start page is decoded synchronously. With a start index of 3, position 3 gets
        // its bitmap immediately, while neighbours 2 and 4 are queued on the decode thread.
        if (position == mFirstDisplayImageIndex) {
            updateImageView(currentImageView, position, true);
        } else {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateImageView(currentImageView, position, false);
                }
            });
        }

        container.addView(view);
        view.setTag(position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Runs on whichever thread calls it; isSetDirect tells it whether that thread may touch the
     * view directly or must post back through uiHandler.
     */
    public void updateImageView(final MultiTouchZoomableImageView currentImageView, int position, boolean isSetDirect) {
        PhotoInfo info = mList.get(position);
        // A missing entry or path returns early, so the page stays empty and no toast is shown.
        if (info == null || info.getAbsolutePath() == null) {
            return;
        }

        Bitmap bitmap = null;
        // When SDKhelper.isHighAndroidQ() is true and a Uri exists, decoding goes through the Uri;
        // otherwise it falls back to the file path.
        if (SDKhelper.isHighAndroidQ() && info.getUri() != null) {
            bitmap = BitmapDecoder.decodeSampledForDisplay(info.getUri());
        } else {
            bitmap = BitmapDecoder.decodeSampledForDisplay(info.getAbsolutePath());
        }
        // A failed decode shows a placeholder bitmap and a long toast. Rotation is applied only to
        // a successful decode and reads orientation from the file path.
        if (bitmap == null) {
            bitmap = ImageUtil.getDefaultBitmapWhenGetFail();
            ToastUtil.showLongToast(R.string.ysf_picker_image_error); // 提示一下
        } else {
            bitmap = ImageUtil.rotateBitmapInNeeded(info.getAbsolutePath(), bitmap);
        }

        if (isSetDirect) {
            currentImageView.setImageBitmap(bitmap);
        } else {
            final Bitmap resultBitmap = bitmap;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentImageView.setImageBitmap(resultBitmap);
                }
            });
        }
    }
}
