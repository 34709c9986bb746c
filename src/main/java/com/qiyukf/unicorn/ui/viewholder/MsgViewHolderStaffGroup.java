/*
 * Shows a staff-group message as a clickable list of consult categories. When
 * YSFOptions.categoryDialogStyle is positive, the same categories also pop up in a dialog the
 * first time a clickable message is bound. Choosing a category from either place makes the message
 * unclickable, saves it, and asks SessionManager for a human staff member in that category. The
 * attachment's shown and clickable flags are saved with the message, so the dialog and the request
 * are not repeated on later binds.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.Gravity;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.model.ConsultCategory;
import com.qiyukf.unicorn.model.SessionRequestStaffStream;
import com.qiyukf.unicorn.protocol.attach.notification.StaffGroupAttachment;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.widget.dialog.CategoryDialog;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

import java.util.List;

public class MsgViewHolderStaffGroup extends MsgViewHolderClickableList<ConsultCategory> {

    @Override
    protected void bindContentView() {
        super.bindContentView();
        showStaffGroupDialog(message);
    }

    private void showStaffGroupDialog(final IMMessage message) {
        YSFOptions options = UnicornImpl.getOptions();
        // A style of 0 or less disables the dialog, 1 centres it, and any other positive value
        // docks it at the bottom.
        if (options.categoryDialogStyle <= 0) {
            // 不开启弹窗，走正常聊天消息展示
            return;
        }

        final StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        if (!attachment.isClickable() || attachment.isShown()) {
            // 已弹出过或不可点击时，不再弹窗
            return;
        }

        final List<ConsultCategory> entryList = attachment.getCategoryList();
        // Labels keep list order, so the dialog's `which` index maps straight back into entryList.
        String[] items = new String[entryList.size()];
        for (int i = 0; i < entryList.size(); i++) {
            items[i] = entryList.get(i).label;
        }

        int gravity = options.categoryDialogStyle == 1 ? Gravity.CENTER : Gravity.BOTTOM;
        CategoryDialog categoryDialog = new CategoryDialog(context, gravity);
        categoryDialog.setTitle(attachment.getMessage());
        categoryDialog.setItems(items);
        categoryDialog.setOnClickListener(new UnicornDialog.OnClickListener() {

            @Override
            public void onClick(int which) {
                // Uses the captured message rather than the field, which may point to another
                // message once the holder is rebound.
                onItemClick(message, entryList.get(which));
            }
        });
        categoryDialog.show();

        // Marked shown and saved right after showing, so scrolling or rebinding does not reopen
        // the dialog.
        attachment.setShown(true);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
    }

    @Override
    protected String getHeaderString() {
        StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        return attachment.getMessage();
    }

    @Override
    protected String getFooterString() {
        return null;
    }

    @Override
    protected List<ConsultCategory> getEntryList() {
        StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        return attachment.getCategoryList();
    }

    @Override
    protected void setItemText(TextView title, ConsultCategory entry) {
        title.setText(entry.label);
    }

    @Override
    protected void onItemClick(ConsultCategory entry) {
        onItemClick(message, entry);
    }

    private void onItemClick(IMMessage message, ConsultCategory entry) {
        StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        // Only the first choice counts. Clickable is cleared and saved before the request, so
        // later clicks from the list or the dialog return here.
        if (!attachment.isClickable()) {
            return;
        }

        attachment.setClickable(false);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);

        SessionRequestStaffStream stream = new SessionRequestStaffStream(message.getSessionId());
        stream.setHumanOnly(true);
        stream.setCategory(entry);
        // A null entry gives request scene 0; otherwise the scene is the category's type.
        int requestStaffScenes = entry != null ? entry.type : 0;
        stream.setRequestStaffScenes(requestStaffScenes);
        SessionManager.getInstance().requestStaff(stream);
    }

    @Override
    protected boolean isClickable() {
        StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        return attachment.isClickable();
    }
}
