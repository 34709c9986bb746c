/*
 * Shows a video message in the chat list by overriding the hooks of MsgViewHolderThumbBase. It
 * supplies the video's first frame, saved as a JPEG at the attachment's thumbnail path, and sizes
 * the cover from the attachment's width and height. A tap opens WatchVideoActivity.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qiyukf.nim.uikit.session.activity.WatchVideoActivity;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.nimlib.util.media.ImageUtil;
import com.zentavo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A video message: its first frame with a play mark; a tap plays the video.
 */
public class MsgViewHolderVideo extends MsgViewHolderThumbBase {

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_video;
    }

    /**
     * The first frame, saved as the attachment's thumbnail; null when it cannot be taken.
     */
    @Override
    protected String thumbFromSourceFile(String path) {
        String thumb = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
        // MINI_KIND asks the platform for a small frame. It yields null when the file cannot be
        // decoded, and the check below turns that into a null result.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null || thumb == null) {
            return null;
        }
        File file = new File(thumb);
        // Creates the thumbnail's folder first so the stream can open a file in a folder not yet
        // made. The result of mkdirs is not checked; if the file cannot be opened, the IOException
        // below is the result.
        file.getParentFile().mkdirs();
        // Try-with-resources closes the stream on the success path and on the exception path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 80 on the 0 to 100 JPEG scale.
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumb;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected int[] getBounds() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        return new int[]{attachment.getWidth(), attachment.getHeight()};
    }

    @Override
    protected void setLayoutParamer(ImageUtil.ImageSize size) {
        setLayoutParams(size.width, size.height, cover);
    }

    /**
     * The local file when there is one, else the video's address.
     */
    @Override
    protected void onItemClick() {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String path = attachment.getPath();
        WatchVideoActivity.start(context, TextUtils.isEmpty(path) ? attachment.getUrl() : Uri.fromFile(new File(path)).toString());
    }
}
