package com.qiyukf.nim.uikit.session.viewholder;

import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiyukf.nim.uikit.common.adapter.TViewHolder;
import com.qiyukf.nim.uikit.session.module.list.MsgAdapter;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.zentavo.sdk.R;

import java.util.List;

/**
 * The common message row: a time label, the avatar on the sender's side, a name, the content
 * container that holds the subclass's layout, and the failed-send alert and progress beside it.
 * Received messages sit on the left, sent ones on the right, middle items (tips) centred.
 */
public abstract class MsgViewHolderBase extends TViewHolder {

    /**
     * Set on every refresh; null before the first one.
     */
    protected IMMessage message;

    protected TextView timeTextView;

    protected TextView nameTextView;

    protected FrameLayout contentContainer;

    protected ImageView alertButton;

    protected ProgressBar progressBar;

    private ImageView avatarLeft;

    private ImageView avatarRight;

    private LinearLayout bodyLayout;

    private LinearLayout contentRow;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean showAvatar() {
        return true;
    }

    /**
     * Bubble set on the content container; 0 for none.
     */
    protected int leftBackground() {
        return R.drawable.ysf_msg_back_left_selector;
    }

    protected int rightBackground() {
        return R.drawable.ysf_msg_blue_back_rigth_selector;
    }

    /**
     * A tap on the content.
     */
    protected void onItemClick() {
    }

    @Override
    protected final int getResId() {
        return R.layout.ysf_message_item;
    }

    @Override
    protected final void inflate() {
        timeTextView = (TextView) findViewById(R.id.ysf_message_item_time);
        nameTextView = (TextView) findViewById(R.id.ysf_message_item_name);
        avatarLeft = (ImageView) findViewById(R.id.ysf_message_item_portrait_left);
        avatarRight = (ImageView) findViewById(R.id.ysf_message_item_portrait_right);
        bodyLayout = (LinearLayout) findViewById(R.id.ysf_message_item_body);
        contentRow = (LinearLayout) findViewById(R.id.ysf_message_item_content_row);
        contentContainer = (FrameLayout) findViewById(R.id.ysf_message_item_content);
        alertButton = (ImageView) findViewById(R.id.ysf_message_item_alert);
        progressBar = (ProgressBar) findViewById(R.id.ysf_message_item_progress);
        // The subclass layout goes into the container before inflateContentView, so its lookups
        // find those views.
        View.inflate(context, getContentResId(), contentContainer);
        inflateContentView();

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The adapter may have no listener; then the long click is not consumed.
                MsgAdapter.ViewHolderEventListener listener = getAdapter().getEventListener();
                return listener != null && listener.onViewHolderLongClick(contentContainer, view, message);
            }
        });
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapter().getEventListener() != null) {
                    getAdapter().getEventListener().onFailedBtnClick(message);
                }
            }
        });
    }

    /**
     * The row parts are set before bindContentView, so a subclass may change them there. A holder
     * that hid its content container (MsgViewHolderHidden) keeps the whole row empty.
     */
    @Override
    protected final void refresh(Object item) {
        message = (IMMessage) item;
        // refresh never changes the container's visibility, so a holder that hid it stays hidden
        // on every bind.
        boolean shown = contentContainer.getVisibility() == View.VISIBLE;
        setTime(shown);
        setStatus(shown);
        setAvatar(shown);
        // Placement and background are set before bindContentView, so a subclass can override the
        // bubble.
        setContentPlace();
        bindContentView();
    }

    @Override
    public MsgAdapter getAdapter() {
        return (MsgAdapter) super.getAdapter();
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * Fetches the attachment's thumbnail; the list hears of it through the message's status.
     */
    protected void downloadAttachment() {
        // Only file attachments are fetched; for others nothing happens.
        if (message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true);
        }
    }

    /**
     * Each view needs layout params already, as views inflated into a parent have.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    /**
     * The buttons of a bot answer or card act only while it is the newest received message of
     * the list; a later answer, notice or staff reply makes them stale.
     */
    protected boolean isTmpBtnIsClick() {
        // Scans from the newest item; the first received message decides. With no received message
        // the buttons are stale.
        List<IMMessage> items = getAdapter().getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getDirect() == MsgDirectionEnum.In) {
                return items.get(i).isTheSame(message);
            }
        }
        return false;
    }

    private void setTime(boolean shown) {
        if (shown && getAdapter().needShowTime(message)) {
            long time = message.getTime();
            // Messages from today show only the time; older ones add the date.
            int flags = DateUtils.FORMAT_SHOW_TIME | (DateUtils.isToday(time) ? 0 : DateUtils.FORMAT_SHOW_DATE);
            timeTextView.setText(DateUtils.formatDateTime(context, time, flags));
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    private void setStatus(boolean shown) {
        MsgStatusEnum status = message.getStatus();
        // The alert shows only for failed messages and the progress only while sending.
        alertButton.setVisibility(shown && status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(shown && status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
    }

    private void setAvatar(boolean shown) {
        // Middle items never show an avatar.
        boolean show = shown && showAvatar() && !isMiddleItem();
        avatarLeft.setVisibility(show && isReceivedMessage() ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(show && !isReceivedMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Received: content before the alert and progress, row to the left; sent: after them, row to
     * the right.
     */
    private void setContentPlace() {
        // Received content goes first, sent content last. The index is counted before removal, so
        // adding at childCount - 1 after removing appends at the end.
        int index = isReceivedMessage() ? 0 : contentRow.getChildCount() - 1;
        // The view moves only when misplaced, which spares a relayout on every bind.
        if (contentRow.getChildAt(index) != contentContainer) {
            contentRow.removeView(contentContainer);
            contentRow.addView(contentContainer, index);
        }
        if (isMiddleItem()) {
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // 0 clears the bubble.
            contentContainer.setBackgroundResource(0);
        } else if (isReceivedMessage()) {
            bodyLayout.setGravity(Gravity.LEFT);
            contentContainer.setBackgroundResource(leftBackground());
        } else {
            bodyLayout.setGravity(Gravity.RIGHT);
            contentContainer.setBackgroundResource(rightBackground());
        }
    }
}
