/*
 * Renders a file message as a bubble with an icon picked from the file name, the name itself and,
 * for received messages, a size and download-state line. The factory maps FileAttachment to this
 * holder, so bindContentView casts the attachment to that type. A tap opens the download screen
 * unless the file is both not downloaded and expired.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.file.FileUtil;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.util.file.FileDownloadManager;
import com.qiyukf.nimlib.util.file.FileIcons;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.ui.activity.FileDownloadActivity;
import com.qiyukf.unicorn.widget.FileNameTextView;
import com.zentavo.sdk.R;

public class MsgViewHolderFile extends MsgViewHolderBase {

    private LinearLayout llContent;
    private ImageView fileIcon;
    private FileNameTextView fileNameLabel;
    private TextView fileStatusLabel;

    public MsgViewHolderFile() {

    }

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        fileIcon = (ImageView) findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = (FileNameTextView) findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = (TextView) findViewById(R.id.message_item_file_status_label);
    }

    @Override
    protected void bindContentView() {
        // The bubble drawable goes on the inner layout rather than through leftBackground and
        // rightBackground, which both return 0.
        llContent.setBackgroundResource(getContentBackground());
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        int resId = FileIcons.getIcon(attachment.getDisplayName(), false);
        fileIcon.setImageResource(resId);
        fileNameLabel.setText(attachment.getDisplayName());
        updateFileStatusLabel(attachment);
    }

    private void updateFileStatusLabel(FileAttachment attachment) {
        // Outgoing files show no status line; only received ones report size and download state.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            fileStatusLabel.setVisibility(View.GONE);
        } else {
            fileStatusLabel.setVisibility(View.VISIBLE);

            // Builds a formatted size, two spaces, then one state string. Downloaded is checked
            // before expired, so a file already saved locally reads as downloaded even once it is
            // out of date.
            StringBuilder statusBuilder = new StringBuilder();
            statusBuilder.append(FileUtil.formatFileSize(attachment.getSize()));
            statusBuilder.append("  ");

            if (FileDownloadManager.hasDownload(message)) {
                statusBuilder.append(context.getString(R.string.ysf_msg_file_downloaded));
            } else if (FileDownloadManager.isOutOfDate(message)) {
                statusBuilder.append(context.getString(R.string.ysf_msg_file_expired));
            } else {
                statusBuilder.append(context.getString(R.string.ysf_msg_file_not_downloaded));
            }
            fileStatusLabel.setText(statusBuilder.toString());
        }
    }

    @Override
    protected void onItemClick() {
        // Same order as the status label: a downloaded file always opens, and one not yet
        // downloaded opens only while it is not out of date; otherwise the tap does nothing.
        if (FileDownloadManager.hasDownload(message) || !FileDownloadManager.isOutOfDate(message)) {
            FileDownloadActivity.start(context, message);
        }
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    private int getContentBackground() {
        return isReceivedMessage() ? R.drawable.ysf_msg_back_left_selector : R.drawable
                .ysf_msg_white_back_right_selector;
    }
}
