/*
 * Shows a bot card message in the chat as a list of card groups, with an optional action footer
 * below it, and can open a bottom popup that pages in more groups from the server. bindContent
 * fills the inline list from the message's CardTemplate. onActionFloat builds the popup, dims the
 * activity window and registers a custom-notification observer. onLoadMore sends a request
 * carrying the current target and params, and the observer accepts only a card reply that arrives
 * while loading is set. Dismissing the popup restores the window alpha, unregisters the observer
 * and clears loading.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.unicorn.protocol.attach.bot.NotifyNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.RequestNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.ui.activity.CardPopupActivity;
import com.qiyukf.unicorn.util.ViewUtils;
import com.qiyukf.unicorn.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.unicorn.widget.pulltorefresh.PullableListView;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateHolderCard extends TemplateHolderBase implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, PullToRefreshLayout.OnRefreshListener {

    private TextView tvLabel;
    private ListView lvCard;
    private View actionContainer;
    private TextView tvAction;

    private CardAdapter cardAdapter;

    private CardTemplate cardTemplate;
    private PullToRefreshLayout ptrLayout;
    private PopupWindow popupWindow;
    private PullableListView plvCard;
    private View vPlaceholder;
    private View vCloseWindow;

    /**
     * Paging cursor for the popup. It starts from the card's own action and is replaced by the
     * action of each reply that still carries groups.
     */
    private String ptrTarget;
    private String ptrParams;
    private CardAdapter ptrAdapter;
    /**
     * Set only after the server accepts a load-more request (code 200). The observer drops every
     * notification while this is false, so replies that nobody asked for are ignored.
     */
    private boolean loading;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_bot_list;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_bot_list_title);
        lvCard = (ListView) findViewById(R.id.ysf_lv_bot_list);
        actionContainer = findViewById(R.id.ysf_bot_footer_layout);
        tvAction = (TextView) findViewById(R.id.ysf_bot_footer_text);

        // The inline list renders with thumb set to true; the popup adapter uses false.
        cardAdapter = new CardAdapter(true);
    }

    @Override
    protected void bindContent() {
        cardTemplate = (CardTemplate) message.getAttachment();

        tvLabel.setText(cardTemplate.getLabel());
        cardAdapter.setDataList(cardTemplate.getGroupList());
        lvCard.setAdapter(cardAdapter);
        lvCard.setOnItemClickListener(this);

        if (cardTemplate.getAction() != null) {
            actionContainer.setVisibility(View.VISIBLE);
            tvAction.setText(cardTemplate.getAction().getLabel());
            tvAction.setOnClickListener(this);
        } else {
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvAction) {
            // When isTmpBtnIsClick() returns false, only actions of type "url" go through; any
            // other type shows the invalid-message toast and stops.
            if (!isTmpBtnIsClick() && !cardTemplate.getAction().getType().equals("url")) {
                ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                return;
            }
            ActionClick.onClick(cardTemplate.getAction(), this);
        } else if (v == vCloseWindow || v == vPlaceholder) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the clicked list's own adapter, so this one handler serves both
        // the inline list and the popup list.
        CardTemplate.Action action = ((CardAdapter) parent.getAdapter()).getItem(position).getAction();
        if (!isTmpBtnIsClick() && !action.getType().equals("url")) {
            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
            return;
        }
        ActionClick.onClick(action, this);
        // Inside the popup, any action other than "popup" closes the popup after it runs; a popup
        // action leaves it open underneath.
        if (parent == plvCard) {
            if (!TextUtils.equals(action.getType(), "popup")) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onActionFloat() {
        // Does nothing when the event listener does not allow sending messages.
        if (!getAdapter().getEventListener().isAllowSendMessage()) {
            return;
        }
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // The popup is 80% of the screen height; for example, a 1920 px screen gives 1536 px.
        popupWindow.setHeight((int) (ScreenUtils.getScreenHeight() * 0.8));
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.ysf_popup_window_bot_list, null));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.ysf_dialog_window_animation_style);
        // Casts context to Activity, so this holder must live in an Activity. The popup is
        // anchored to the content root at the bottom centre.
        View rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the activity to alpha 0.3 while the popup shows; onDismiss sets it back to 1.0.
        ViewUtils.setWindowAlpha(((Activity) context).getWindow(), 0.3f);

        initPopupView();

        // The observer is registered only while the popup is open, and onDismiss removes it.
        registerObserver(true);

        getAdapter().getEventListener().shouldCollapseInputPanel();
    }

    /**
     * Must run after setContentView, because it looks up views in the popup's content. It seeds
     * the list with the inline groups and the cursor with the card action's target and params.
     */
    private void initPopupView() {
        View contentView = popupWindow.getContentView();
        vPlaceholder = contentView.findViewById(R.id.ysf_bot_list_placeholder);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.ysf_bot_list_title);
        vCloseWindow = contentView.findViewById(R.id.ysf_bot_list_close);
        ptrLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ysf_ptr_layout_bot_list);
        plvCard = (PullableListView) contentView.findViewById(R.id.ysf_lv_bot_list);

        tvTitle.setText(cardTemplate.getAction().getTitle());
        vPlaceholder.setOnClickListener(this);
        vCloseWindow.setOnClickListener(this);
        plvCard.setOnItemClickListener(this);
        ptrTarget = cardTemplate.getAction().getTarget();
        ptrParams = cardTemplate.getAction().getParams();
        // The adapter is reused across openings, and setDataList clears it, so each new popup
        // starts again from the inline groups.
        ptrAdapter = getPtrAdapter();
        ptrAdapter.setDataList(cardTemplate.getGroupList());
        plvCard.setAdapter(ptrAdapter);
        // The same call with (false, false) is made once paging ends.
        plvCard.setEnable(false, true);
        ptrLayout.setOnRefreshListener(this);
    }

    private CardAdapter getPtrAdapter() {
        if (ptrAdapter == null) {
            ptrAdapter = new CardAdapter(false);
        }
        return ptrAdapter;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // When SessionManager maps the message's session to 0, load-more fails at once and a toast
        // explains that it is disabled.
        if (SessionManager.getInstance().getSessionId(message.getSessionId()) == 0) {
            ptrLayout.loadMoreFinish(PullToRefreshLayout.FAIL);
            ToastUtil.showToast(R.string.ysf_bot_load_more_disabled);
        } else {
            RequestNotificationAttachment attachment = new RequestNotificationAttachment();
            attachment.setTarget(ptrTarget);
            attachment.setParams(ptrParams);
            attachment.setTemplateId(TmpIds.CARD);
            SessionHelper.sendCustomNotification(attachment, message.getSessionId(), false).setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    // Only a successful send arms the observer; any other code ends the load-more
                    // spinner with FAIL.
                    if (code == 200) {
                        loading = true;
                    } else {
                        loading = false;
                        ptrLayout.loadMoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onDismiss() {
        ViewUtils.setWindowAlpha(((Activity) context).getWindow(), 1.0f);
        registerObserver(false);
        loading = false;
    }

    private void registerObserver(boolean register) {
        // true adds the observer and false removes it; both calls pass the same field instance.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
    }

    /**
     * Filters in order: loading must be set, the session type must be Ysf, the attachment must be
     * a NotifyNotificationAttachment, and its template must be a CardTemplate. loading is cleared
     * before the data is applied, so only one reply is accepted per request.
     */
    private Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            if (!loading) {
                return;
            }
            if (notification.getSessionType() != SessionTypeEnum.Ysf) {
                return;
            }
            if (!(notification.getAttachment() instanceof NotifyNotificationAttachment)) {
                return;
            }
            NotifyNotificationAttachment attachment = (NotifyNotificationAttachment) notification.getAttachment();
            if (!(attachment.getTemplate() instanceof CardTemplate)) {
                return;
            }
            loading = false;
            CardTemplate template = (CardTemplate) attachment.getTemplate();
            // Every reply appends its groups. One with an action and groups advances the cursor;
            // anything else ends paging and turns load-more off.
            if (template.getGroupList() != null) {
                ptrAdapter.addDataList(template.getGroupList());
                ptrAdapter.notifyDataSetChanged();
            }
            if (template.getAction() != null && !template.getGroupList().isEmpty()) {
                ptrTarget = template.getAction().getTarget();
                ptrParams = template.getAction().getParams();
                ptrLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                plvCard.setEnable(false, false);
                ptrLayout.loadMoreFinish(PullToRefreshLayout.NO_MORE);
            }
        }
    };

    @Override
    public void onActionPopup(String target, String params) {
        if (!getAdapter().getEventListener().isAllowSendMessage()) {
            return;
        }
        CardPopupActivity.start(context, message.getSessionId(), target, params);
    }

    /**
     * Backing list for both the inline list and the popup list. The thumb flag is handed to every
     * holder it creates.
     */
    private static class CardAdapter extends BaseAdapter {

        private List<CardTemplate.Group> mGroupList = new ArrayList<>();
        private boolean thumb;

        public CardAdapter(boolean thumb) {
            this.thumb = thumb;
        }

        /**
         * Replaces the contents, whereas addDataList appends. The list passed in must not be null,
         * because addAll is called on it directly.
         */
        public void setDataList(List<CardTemplate.Group> list) {
            mGroupList.clear();
            addDataList(list);
        }

        public void addDataList(List<CardTemplate.Group> list) {
            mGroupList.addAll(list);
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        @Override
        public CardTemplate.Group getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardHolder holder;
            // Recycles rows through the view tag, so a holder is created only when a new row view
            // is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_view_holder_card, parent, false);
                holder = new CardHolder(convertView, thumb);
                convertView.setTag(holder);
            } else {
                holder = (CardHolder) convertView.getTag();
            }
            holder.bindData(mGroupList.get(position));
            // The divider is hidden on the last row only; with 3 groups, positions 0 and 1 show it
            // and position 2 hides it.
            holder.setDividerVisible(position < (mGroupList.size() - 1));
            return convertView;
        }
    }

    /**
     * Renders one group. A group is a list of rows, and each row is a list of card items laid out
     * horizontally.
     */
    static class CardHolder {

        private LinearLayout mContainer;
        private View divider;
        private boolean thumb;

        CardHolder(View itemView, boolean thumb) {
            this.thumb = thumb;
            mContainer = (LinearLayout) itemView.findViewById(R.id.ysf_holder_card_container);
            divider = itemView.findViewById(R.id.ysf_holder_card_divider);
        }

        void bindData(CardTemplate.Group group) {
            // Clearing is required because holders are recycled; without it, rows from the
            // previous group would pile up.
            mContainer.removeAllViews();
            for (List<CardTemplate.CardItem> list : group.getList()) {
                LinearLayout llHorizontal = (LinearLayout) LayoutInflater.from(mContainer.getContext())
                        .inflate(R.layout.ysf_message_item_card_layout, mContainer, false);
                for (CardTemplate.CardItem item : list) {
                    // Each item gets the row's item count, so CardRender knows how many items
                    // share the row, plus the thumb flag from the adapter.
                    CardRender.render(item, llHorizontal, list.size(), thumb);
                }
                mContainer.addView(llHorizontal);
            }
        }

        void setDividerVisible(boolean flag) {
            divider.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }
}
