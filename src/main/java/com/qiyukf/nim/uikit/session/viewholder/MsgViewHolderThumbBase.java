/*
 * Abstract base for messages shown as a thumbnail. Subclasses supply the source-file thumbnail,
 * the bounds and a layout hook. A bind sets the cover, picks an image source, sizes the thumbnail,
 * and then refreshes the alert and progress views. The source order is the thumb path, then a
 * thumbnail derived from the source path, and otherwise a loading placeholder plus a download
 * request. Display size comes from the bounds, kept between a minimum edge of 23.75% of screen
 * width and a maximum of 140 dp.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.string.StringUtil;
import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.util.media.ImageUtil;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.zentavo.sdk.R;

/**
 * 缩略图消息展示基类，包括图片和视频等
 */

public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {
    protected MsgThumbImageView thumbnail;
    protected TextView progressLabel;
    protected ImageView cover;


    @Override
    protected void inflateContentView() {
        thumbnail = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
        progressLabel = (TextView) findViewById(R.id.message_item_thumb_progress_text);
        cover = (ImageView) findViewById(R.id.message_item_thumb_cover);
        ViewCompat.setLayerType(thumbnail, ViewCompat.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void bindContentView() {
        // The status refresh runs after loading, so progress and alert reflect the message state
        // even when a download was just requested.
        cover.setImageResource(coverBg());
        loadThumbnailImage();
        refreshStatus();
    }

    /**
     * Given a local source path, this returns a thumbnail path, which loadThumbnailImage then
     * loads. A null result shows the placeholder.
     */
    protected abstract String thumbFromSourceFile(String path);

    private void refreshStatus() {
        // The cast assumes every message handled here carries a FileAttachment; any other
        // attachment type throws.
        FileAttachment attachment = (FileAttachment) message.getAttachment();

        // The alert button is touched only when both the file path and the thumb path are empty;
        // otherwise its visibility is left as it was.
        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
            if (message.getAttachStatus() == AttachStatusEnum.fail || message.getStatus() == MsgStatusEnum.fail) {
                alertButton.setVisibility(View.VISIBLE);
            } else {
                alertButton.setVisibility(View.GONE);
            }
        }
        // While sending or transferring, the bar and the percent label are shown, with the percent
        // taken from the adapter's progress. In other states only the label is hidden here.
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            progressLabel.setText(StringUtil.getPercentString(getAdapter().getProgress(message)));
        } else {
            progressLabel.setVisibility(View.GONE);
        }
    }

    private void loadThumbnailImage() {
        String thumb = "";
        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
        String path = fileAttachment.getPath();
        String thumbPath = fileAttachment.getThumbPath();

        // A stored thumb path is preferred over deriving one from the source file.
        if (!TextUtils.isEmpty(thumbPath)) {
            thumb = thumbPath;
        } else if (!TextUtils.isEmpty(path)) {
            thumb = thumbFromSourceFile(path);
        } else {
            // With no local file, the placeholder is shown. A download is requested only when the
            // attach status is transferred or def, so no request is made while transferring or
            // after a failure. The return skips the second load below.
            loadThumbnailImage(null);

            if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum
                    .def) {
                downloadAttachment();
            }

            return;
        }
        loadThumbnailImage(thumb);
    }

    /**
     * Layout params are set from the computed size before any image loads. Video thumbs are
     * decoded into a Bitmap, and other types load by path.
     */
    private void loadThumbnailImage(String thumbPath) {
        ImageUtil.ImageSize thumbSize = getThumbSize();
        setLayoutParams(thumbSize.width, thumbSize.height, thumbnail);
        setLayoutParamer(thumbSize);
        if (thumbPath != null) {
            if (message.getAttachment() instanceof VideoAttachment) {
                Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbPath);
                thumbnail.loadAsBitmap(thumbBitmap, thumbSize.width, thumbSize.height, maskBg());
            } else {
                thumbnail.loadAsPath(thumbPath, thumbSize.width, thumbSize.height, maskBg());
            }
        } else {
            thumbnail.loadAsResource(getDefaultImage(), thumbSize.width, thumbSize.height, maskBg());
        }
    }

    /**
     * Missing or non-positive bounds give a square whose edge is the mean of the min and max
     * edges. For example, on a 1080-pixel-wide screen the min edge is (int)(0.2375×1080)=256, and
     * if 140 dp is 420 px the edge is (256+420)/2=338.
     */
    protected ImageUtil.ImageSize getThumbSize() {
        int[] bounds = getBounds();
        if (bounds == null || bounds[0] <= 0 || bounds[1] <= 0) {
            int edge = (getImageMinEdge() + getImageMaxEdge()) / 2;
            return new ImageUtil.ImageSize(edge, edge);
        }
        // The max edge is passed before the min edge.
        return ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
    }

    /**
     * The code reads bounds[0] as width and bounds[1] as height.
     */
    protected abstract int[] getBounds();

    /**
     * Receives the same size that was applied to the thumbnail's layout params.
     */
    protected abstract void setLayoutParamer(ImageUtil.ImageSize size);


    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    private int maskBg() {
        return R.drawable.ysf_ic_img_msg_back;
    }

    private int coverBg() {
        return R.drawable.ysf_back_img_msg;
    }

    private int getDefaultImage() {
        return R.drawable.ysf_image_placeholder_loading;
    }

    public static int getImageMaxEdge() {
        return ScreenUtils.dp2px(140);
    }

    public static int getImageMinEdge() {
        // The product is truncated to an int, so 0.2375 of 1080 gives 256.
        return (int) (0.2375 * ScreenUtils.getScreenWidth());
    }
}
