/*
 * Shows the details of a file message. start() puts the whole IMMessage into the intent. onCreate
 * reads it back, checks that it carries a FileAttachment, and lists the display name, a readable
 * size and, when one is set, the local path in a vertical layout. Any other input closes the
 * screen at once.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.util.FileHelper;

/**
 * Opened from a file message: shows the file's name, size and, once downloaded, where it is.
 */
public class FileDownloadActivity extends Activity {

    private static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        // The message travels as an object extra, and onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_MESSAGE, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // A missing message, or one without a file attachment, finishes the activity and returns
        // before any content view is set.
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) {
            finish();
            return;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        setTitle(attachment.getDisplayName());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(attachment.getDisplayName());
        root.addView(name);
        TextView size = new TextView(this);
        // FileHelper turns the raw size into readable text.
        size.setText(FileHelper.getReadableFileSize(attachment.getSize()));
        root.addView(size);
        // A null or empty path leaves this row out, so a file that has no local path shows only
        // its name and size.
        if (!TextUtils.isEmpty(attachment.getPath())) {
            TextView path = new TextView(this);
            path.setText(attachment.getPath());
            root.addView(path);
        }
        setContentView(root);
    }
}
