/*
 * Renders a bot order-list message as an inline list, with a footer action that opens a bottom
 * popup where more pages load on pull-up. The inline list and the popup each use an OrderAdapter,
 * which flattens every order into a header row followed by its goods rows. Opening the popup
 * registers a custom-notification observer. onLoadMore then sends a request notification carrying
 * the current target and params, and sets loading once the send succeeds. The observer appends the
 * matching reply and stores the reply's action for the next request. Dismissing the popup undoes
 * the dimming, unregisters the observer and clears loading.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotRequestAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.request.GoodsTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.NotifyNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.RequestNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderListTemplate;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.util.ViewUtils;
import com.qiyukf.unicorn.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.unicorn.widget.pulltorefresh.PullableListView;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:订单列表，机器人模板
 */

public class TemplateHolderOrderList extends TemplateHolderBase implements View.OnClickListener, AdapterView
        .OnItemClickListener, PopupWindow.OnDismissListener, PullToRefreshLayout.OnRefreshListener {

    private TextView tvLabel;
    private ListView lvOrderList;
    private View actionContainer;
    private TextView tvAction;

    // 弹出窗口
    private PopupWindow popupWindow;
    /**
     * Popup views are looked up again on each open, because every open builds a new PopupWindow.
     * onClick compares a clicked view against vPlaceholder and vCloseWindow to decide whether to
     * dismiss.
     */
    private View vPlaceholder;
    private View vCloseWindow;
    private PullToRefreshLayout ptrLayout;
    private PullableListView plvOrderList;

    /**
     * Minimum number of inline orders for the footer action to appear.
     */
    private static final int PAGE_SIZE = 3;
    /**
     * Becomes true only after a load-more request was sent with code 200. It is cleared when a
     * matching reply arrives, when the send fails, or when the popup is dismissed. While it is
     * false the observer ignores every notification.
     */
    private boolean loading;
    /**
     * Target and params for the next load-more request. They start from the message's action and
     * are replaced by each reply's action.
     */
    private String ptrTarget;
    private String ptrParams;
    /**
     * orderAdapter backs the inline list. ptrAdapter backs the popup list; it is created once and
     * refilled from the message each time the popup opens.
     */
    private OrderAdapter orderAdapter;
    private OrderAdapter ptrAdapter;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_bot_list;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_bot_list_title);
        lvOrderList = (ListView) findViewById(R.id.ysf_lv_bot_list);

        actionContainer = findViewById(R.id.ysf_bot_footer_layout);
        tvAction = (TextView) findViewById(R.id.ysf_bot_footer_text);
        // The adapter is created once per holder and only refilled in bindContent, so recycled
        // holders don't allocate a new one on every bind.
        orderAdapter = new OrderAdapter();
    }

    @Override
    protected void bindContent() {

        final OrderListTemplate template = (OrderListTemplate) message.getAttachment();
        tvLabel.setText(template.getLabel());
        orderAdapter.setDataList(template.getOrderList());
        lvOrderList.setAdapter(orderAdapter);
        lvOrderList.setOnItemClickListener(this);

        // With PAGE_SIZE 3 and an action present: 2 orders hide the footer, while 3 or more show
        // it. The order list must be non-null here and in setDataList.
        if (template.getAction() == null || template.getOrderList().size() < PAGE_SIZE) {
            actionContainer.setVisibility(View.GONE);
        } else {
            actionContainer.setVisibility(View.VISIBLE);
            tvAction.setText(template.getAction().getLabel());
            tvAction.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // The popup opens only while the template's buttons are still clickable and the event
        // listener allows sending. If the buttons are clickable but sending is not allowed, the
        // tap does nothing.
        if (v == tvAction) {
            if (isTmpBtnIsClick()) {
                if (getAdapter().getEventListener().isAllowSendMessage()) {
                    showPopupWindow();
                }
            } else {
                ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
            }

        } else if (v == vCloseWindow || v == vPlaceholder) {
            popupWindow.dismiss();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only goods rows can reach this point, because the adapter enables only Goods rows and
        // disabled rows fire no click. That makes the cast hold.
        OrderListTemplate.Order.Goods goods = (OrderListTemplate.Order.Goods) parent.getAdapter().getItem(position);

        // A goods row with a product URL is opened through the host listener whatever the button
        // state. Any other row is sent back to the bot.
        if (goods.getP_url() != null) {
            OnMessageItemClickListener listener = UnicornImpl.getOptions().onMessageItemClickListener;
            if (listener != null) {
                listener.onURLClicked(context, goods.getP_url());
            }
        } else {
            if (isTmpBtnIsClick()) {
                // The goods JSON is copied into a GoodsTemplate, and a BotRequestAttachment with
                // the goods' target, params and template id is attached to it, so the bot learns
                // which goods was picked.
                GoodsTemplate template = new GoodsTemplate();
                template.fromJson(goods.getJsonObject());
                BotRequestAttachment attachment = new BotRequestAttachment();
                attachment.setTarget(goods.getTarget());
                attachment.setParams(goods.getParams());
                attachment.setTemplate(template.getTemplate());
                template.setAttachment(attachment);

                // this.message is the message being displayed; the local message is the new one,
                // sent in the same session.
                IMMessage message = MessageBuilder.createCustomMessage(this
                        .message.getSessionId(), SessionTypeEnum.Ysf, template);
                getAdapter().getEventListener().sendMessage(message);
            } else {
                ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                // Returns before the dismiss step below, so the popup stays open after the toast.
                return;
            }
        }
        // 关闭弹窗
        if (parent == plvOrderList) {
            // Only taps from the popup list close it; the inline list has no popup to close.
            // Dismissing then runs onDismiss.
            popupWindow.dismiss();
        }
    }

    private void showPopupWindow() {
        // A new PopupWindow and a new content view are built on every open.
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 80% of the screen, for example 1920 px gives 1536 px.
        int height = (int) (ScreenUtils.getScreenHeight() * 0.8);
        popupWindow.setHeight(height);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ysf_popup_window_bot_list, null);
        popupWindow.setContentView(contentView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With outside touches off, the popup closes through the close view, the placeholder, or
        // its own dismissal, each of which reaches onDismiss.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);

        popupWindow.setAnimationStyle(R.style.ysf_dialog_window_animation_style);
        // The context must be an Activity. The popup is anchored to the content view at the
        // bottom, centred horizontally, and the activity window is dimmed to 0.3 alpha until
        // onDismiss restores it.
        View rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ViewUtils.setWindowAlpha(((Activity) context).getWindow(), 0.3f);

        // The views are looked up once the content view is set and the popup is shown. The
        // observer is registered before any load-more can be sent, so no reply is missed. The
        // input panel is collapsed last.
        initPopupView();
        registerObserver(true);
        getAdapter().getEventListener().shouldCollapseInputPanel();
    }

    private void initPopupView() {
        vPlaceholder = popupWindow.getContentView().findViewById(R.id.ysf_bot_list_placeholder);
        TextView tvTitle = (TextView) popupWindow.getContentView().findViewById(R.id.ysf_bot_list_title);
        vCloseWindow = popupWindow.getContentView().findViewById(R.id.ysf_bot_list_close);
        ptrLayout = (PullToRefreshLayout) popupWindow.getContentView().findViewById(R.id.ysf_ptr_layout_bot_list);
        plvOrderList = (PullableListView) popupWindow.getContentView().findViewById(R.id.ysf_lv_bot_list);

        tvTitle.setText(R.string.ysf_bot_order_list_title);
        vPlaceholder.setOnClickListener(this);
        vCloseWindow.setOnClickListener(this);

        plvOrderList.setOnItemClickListener(this);
        // 上拉加载更多
        OrderListTemplate msgTemplate = (OrderListTemplate) message.getAttachment();
        // getAction() must be non-null here; the footer that opens the popup is shown only when an
        // action exists.
        ptrTarget = msgTemplate.getAction().getTarget();
        ptrParams = msgTemplate.getAction().getParams();
        ptrAdapter = getPtrAdapter();
        // setDataList clears first, and the target and params were just reset. So reopening the
        // popup starts again from the message's own page, not from pages loaded before.
        ptrAdapter.setDataList(msgTemplate.getOrderList());
        plvOrderList.setAdapter(ptrAdapter);
        plvOrderList.setEnable(false, true);
        ptrLayout.setOnRefreshListener(this);
    }

    private OrderAdapter getPtrAdapter() {
        if (ptrAdapter == null) {
            ptrAdapter = new OrderAdapter();
        }
        return ptrAdapter;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // A session id of 0 ends the load-more with FAIL and shows a toast, without sending
        // anything.
        if (SessionManager.getInstance().getSessionId(message.getSessionId()) == 0) {
            ptrLayout.loadMoreFinish(PullToRefreshLayout.FAIL);
            ToastUtil.showToast(R.string.ysf_bot_load_more_disabled);
            return;
        }
        RequestNotificationAttachment attachment = new RequestNotificationAttachment();
        attachment.setTarget(ptrTarget);
        attachment.setParams(ptrParams);
        attachment.setTemplateId(TmpIds.ORDER_LIST);
        // The callback reports only whether the notification was sent. The page itself arrives
        // later through notificationObserver. Code 200 sets loading; any other code clears it and
        // ends the load-more with FAIL.
        SessionHelper.sendCustomNotification(attachment, message.getSessionId(), false).setCallback(new
                RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code == 200) {
                    loading = true;
                } else {
                    loading = false;
                    ptrLayout.loadMoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        });
    }

    @Override
    public void onDismiss() {
        // Restores full window alpha after the 0.3 dimming and stops observing. Clearing loading
        // makes a late reply be ignored.
        ViewUtils.setWindowAlpha(((Activity) context).getWindow(), 1f);
        registerObserver(false);
        loading = false;
    }

    private void registerObserver(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
    }

    private Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            // Each early return leaves loading set, so an unrelated push does not cancel a pending
            // request that is still waiting for its reply.
            if (!loading) {
                return;
            }
            if (customNotification.getSessionType() != SessionTypeEnum.Ysf) {
                return;
            }
            if (!(customNotification.getAttachment() instanceof NotifyNotificationAttachment)) {
                return;
            }
            NotifyNotificationAttachment attachment = (NotifyNotificationAttachment) customNotification.getAttachment();
            if (!(attachment.getTemplate() instanceof OrderListTemplate)) {
                return;
            }
            // Cleared before processing, so one request consumes exactly one reply.
            loading = false;
            OrderListTemplate template = (OrderListTemplate) attachment.getTemplate();
            // Every reply appends its orders. One with no action or no orders is the last page:
            // load-more is switched off and no further requests are made.
            if (template.getOrderList() != null) {
                ptrAdapter.addDataList(template.getOrderList());
                ptrAdapter.notifyDataSetChanged();
            }
            if (template.getAction() == null || template.getOrderList().isEmpty()) {
                plvOrderList.setEnable(false, false);
                ptrLayout.loadMoreFinish(PullToRefreshLayout.NO_MORE);
                return;
            }
            // The next request continues from the reply's action, not from the message's original
            // one.
            ptrTarget = template.getAction().getTarget();
            ptrParams = template.getAction().getParams();
            ptrLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
        }
    };

    /**
     * dataList mixes Order and Goods objects in display order. For example, order A with goods a1
     * and a2, then order B with b1, becomes [A, a1, a2, B, b1], so the count is 5.
     */
    private static class OrderAdapter extends BaseAdapter {

        private static final int TYPE_ORDER = 0;
        private static final int TYPE_GOODS = 1;
        private List<Object> dataList = new ArrayList<>();

        /**
         * setDataList replaces the rows, while addDataList appends after them. Every order's goods
         * list must be non-null.
         */
        public void setDataList(List<OrderListTemplate.Order> list) {
            dataList.clear();
            addDataList(list);
        }

        public void addDataList(List<OrderListTemplate.Order> orders) {
            for (int i = 0; i < orders.size(); i++) {
                OrderListTemplate.Order order = orders.get(i);
                dataList.add(order);
                dataList.addAll(order.getGoodsList());
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * This must match the two values from getItemViewType. ListView then hands back a
         * convertView only of the same type, which keeps the tag casts in getView valid.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not an Order counts as a goods row.
            Object item = dataList.get(position);
            if (item instanceof OrderListTemplate.Order) {
                return TYPE_ORDER;
            } else {
                return TYPE_GOODS;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return dataList.get(position) instanceof OrderListTemplate.Order.Goods;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ORDER: {
                    OrderHolder holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .ysf_view_holder_order_list_order_header, null);
                        holder = new OrderHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (OrderHolder) convertView.getTag();
                    }
                    // The first header has no top padding and no divider, so the list starts
                    // flush.
                    boolean isFirst = position == 0;
                    holder.bind((OrderListTemplate.Order) dataList.get(position), isFirst);
                }
                break;

                case TYPE_GOODS: {
                    GoodsHolder holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                .ysf_view_holder_order_list_goods, null);
                        holder = new GoodsHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (GoodsHolder) convertView.getTag();
                    }
                    // Using [A, a1, a2, B, b1]: a1 has a next item that is not an order; a2 has an
                    // order next; b1 is last, so its divider is hidden.
                    boolean isLast = position == dataList.size() - 1;
                    boolean nextIsOrder = !isLast && (dataList.get(position + 1) instanceof OrderListTemplate
                            .Order);
                    holder.bind((OrderListTemplate.Order.Goods) dataList.get(position), isLast, nextIsOrder);
                }
                break;

                default:
                    break;
            }

            return convertView;
        }

        private static class OrderHolder {
            private View content;
            private View divider;
            private TextView tvShopName;
            private TextView tvState;

            public OrderHolder(View view) {
                content = view.findViewById(R.id.ysf_order_list_order_header_content);
                divider = view.findViewById(R.id.ysf_order_list_header_divider);
                tvShopName = (TextView) view.findViewById(R.id.ysf_tv_order_shop_name);
                tvState = (TextView) view.findViewById(R.id.ysf_tv_order_state);
            }

            public void bind(OrderListTemplate.Order order, boolean isFirst) {
                tvShopName.setText(order.getS_name());
                tvState.setText(order.getS_status());

                // Headers after the first get 10dp of top padding and a visible divider, which
                // separates them from the previous order's goods.
                content.setPadding(0, isFirst ? 0 : ScreenUtils.dp2px(10), 0, 0);
                divider.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            }
        }

        private static class GoodsHolder {
            private TextView tvState;
            private TextView tvName;
            private TextView tvSku;
            private TextView tvPrice;
            private ImageView ivImg;
            private TextView tvCount;
            private View divider;

            public GoodsHolder(View view) {
                ivImg = (ImageView) view.findViewById(R.id.ysf_iv_goods_img);
                tvName = (TextView) view.findViewById(R.id.ysf_tv_goods_name);
                tvSku = (TextView) view.findViewById(R.id.ysf_tv_goods_sku);
                tvPrice = (TextView) view.findViewById(R.id.ysf_tv_goods_price);
                tvCount = (TextView) view.findViewById(R.id.ysf_tv_goods_count);
                tvState = (TextView) view.findViewById(R.id.ysf_tv_goods_state);
                divider = view.findViewById(R.id.ysf_v_order_list_goods_divider);
            }

            public void bind(OrderListTemplate.Order.Goods goods, boolean isLast, boolean nextIsOrder) {
                // The image is requested at 60dp square, converted to pixels.
                int size = ScreenUtils.dp2px(60);
                ImageLoaderKit.displayImage(goods.getP_img(), ivImg, size, size);
                tvName.setText(goods.getP_name());
                tvSku.setText(goods.getP_stock());
                tvPrice.setText(goods.getP_price());
                tvCount.setText(goods.getP_count());
                tvState.setText(goods.getP_status());

                divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
                // Before the next order's header the divider runs full width. Between goods of the
                // same order it is inset by 10dp on each side.
                int padding = nextIsOrder ? 0 : ScreenUtils.dp2px(10);
                divider.setPadding(padding, 0, padding, 0);
            }
        }

    }
}
