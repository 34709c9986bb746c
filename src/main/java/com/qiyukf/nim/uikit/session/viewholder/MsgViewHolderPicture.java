package com.qiyukf.nim.uikit.session.viewholder;

import android.text.TextUtils;

import com.qiyukf.nimlib.util.media.ImageUtil;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;
import com.qiyukf.unicorn.ui.activity.UrlImagePreviewActivity;
import com.zentavo.sdk.R;

import java.util.ArrayList;

/**
 * A picture message: its thumbnail in the bubble; a tap shows the picture full screen.
 */
public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_picture;
    }

    /**
     * The picture itself, decoded at thumbnail size.
     */
    @Override
    protected String thumbFromSourceFile(String path) {
        // The picture file itself is the thumbnail source, so nothing is written to disk, unlike
        // the video holder.
        return path;
    }

    @Override
    protected int[] getBounds() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        // Returned as {width, height} in that order, as the attachment reports them.
        return new int[]{attachment.getWidth(), attachment.getHeight()};
    }

    @Override
    protected void setLayoutParamer(ImageUtil.ImageSize size) {
        setLayoutParams(size.width, size.height, cover);
    }

    /**
     * The local file when there is one, else the picture's address.
     */
    @Override
    protected void onItemClick() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment.getPath();
        ArrayList<String> pictures = new ArrayList<>();
        // A null or empty path falls back to the URL; the preview gets a one-item list and opens
        // at index 0.
        pictures.add(TextUtils.isEmpty(path) ? attachment.getUrl() : path);
        UrlImagePreviewActivity.start(context, pictures, 0);
    }
}
