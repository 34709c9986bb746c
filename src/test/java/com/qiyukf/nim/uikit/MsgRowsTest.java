/*
 * Binds single messages through MsgAdapter with a MsgViewHolderFactory delegate, as a chat screen
 * does, then reads the resulting row views and taps them. Every test appends to the shared items
 * list through show, which refreshes the adapter's time-label state for that message before
 * getView builds a fresh row at its position. The listener only records resend requests, so a tap
 * on the failure badge can be checked; taps that open screens are checked through the activity's
 * next started intent. The time-label test places messages at fixed offsets from T0 and traces
 * which of them get a label, also after later arrivals and a deletion.
 */
package com.qiyukf.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.utils.file.FileUtil;
import com.qiyukf.nim.uikit.common.adapter.TAdapterDelegate;
import com.qiyukf.nim.uikit.common.adapter.TViewHolder;
import com.qiyukf.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.qiyukf.nim.uikit.session.module.list.MsgAdapter;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderHidden;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderThumbBase;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.nimlib.util.media.ImageUtil;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.bot.notification.AutoWorkSheetTemplate;
import com.qiyukf.nim.uikit.session.helper.SendImageHelper;
import com.qiyukf.unicorn.ui.activity.FileDownloadActivity;
import com.qiyukf.unicorn.ui.activity.UrlImagePreviewActivity;
import com.zentavo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Message rows bound through MsgAdapter and MsgViewHolderFactory as a chat screen binds them: what
 * each row shows and what a tap on it does; the five-minute time labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgRowsTest {

    /**
     * Base time in ms; messages default to it, and the time-label test adds offsets to it.
     */
    private static final long T0 = 1_700_000_000_000L;

    private Activity activity;
    private ListView listView;
    /**
     * The adapter reads rows from this same list, so a message's position is its index here.
     */
    private final List<IMMessage> items = new ArrayList<>();
    /**
     * Messages passed to onFailedBtnClick, in order.
     */
    private final List<IMMessage> resent = new ArrayList<>();
    private MsgAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both set up with the application before the first row binds.
        BaseSdk.init(app, null);
        SDKCache.init(app, null);
        // the options UnicornImpl.init keeps; the rows read them
        ReflectionHelpers.setStaticField(UnicornImpl.class, "options", new YSFOptions());
        // A resumed activity, so taps can start activities, which its shadow records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Never laid out; it serves only as the parent passed to getView.
        listView = new ListView(activity);
        adapter = new MsgAdapter(activity, items, new TAdapterDelegate() {
            @Override
            public int getViewTypeCount() {
                return MsgViewHolderFactory.getViewTypeCount();
            }

            @Override
            public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
                return MsgViewHolderFactory.getViewHolderByType(items.get(position));
            }
        });
        // Set before any row is built, so every holder gets this listener when it binds.
        adapter.setEventListener(new Listener());
        listView.setAdapter(adapter);
    }

    @After
    public void tearDown() {
        // Resets the static options set in setUp so they do not remain for other tests.
        ReflectionHelpers.setStaticField(UnicornImpl.class, "options", null);
    }

    @Test
    public void textRowShowsEmoticonsLinksAndItsActionButton() {
        // Content holds an emoticon tag and a bare domain, to test emoticon replacement and link
        // detection together.
        IMMessageImpl text = message(MsgTypeEnum.text, MsgDirectionEnum.In, "你好[大笑]，详见 www.qiyukf.com", null);
        // The ext JSON's action object supplies the button label and the url it opens.
        text.setExt("{\"action\":{\"label\":\"去看看\",\"url\":\"http://qiyukf.com/help\"}}");
        View row = show(text);

        TextView body = row.findViewById(R.id.nim_message_item_text_body);
        // The tag is replaced by the character in the expected string, and the rest of the text is
        // unchanged.
        assertEquals("你好\uD83D\uDE03，详见 www.qiyukf.com", body.getText().toString());
        // Only the bare domain becomes a link.
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(body);
        assertEquals("http://www.qiyukf.com", shadowOf(activity).getNextStartedActivity().getDataString());

        TextView button = row.findViewById(R.id.tv_nim_message_item_url_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("去看看", button.getText().toString());
        button.performClick();
        // The action button opens its ext url with a plain ACTION_VIEW intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://qiyukf.com/help", opened.getDataString());

        // An incoming message shows the left portrait only, and as the list's first message it
        // shows a time label.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ysf_message_item_portrait_left).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ysf_message_item_portrait_right).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ysf_message_item_time).getVisibility());
    }

    @Test
    public void failedSentMessageOffersResend() {
        IMMessageImpl text = message(MsgTypeEnum.text, MsgDirectionEnum.Out, "在吗", null);
        // An outgoing message in the fail state is what shows the alert badge.
        text.setStatus(MsgStatusEnum.fail);
        View row = show(text);

        assertEquals(View.VISIBLE, row.findViewById(R.id.ysf_message_item_portrait_right).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ysf_message_item_portrait_left).getVisibility());
        View alert = row.findViewById(R.id.ysf_message_item_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        alert.performClick();
        // The tap hands exactly this message to the listener, once.
        assertEquals(Arrays.<IMMessage>asList(text), resent);
    }

    @Test
    public void fileRowShowsNameSizeAndStateAndOpensTheDownloadScreen() {
        // Expires an hour from now, so the file counts as downloadable.
        long expire = System.currentTimeMillis() + 3_600_000L;
        IMMessageImpl file = message(MsgTypeEnum.file, MsgDirectionEnum.In, null, new FileAttachment(
                "{\"name\":\"report.pdf\",\"size\":2048,\"url\":\"http://127.0.0.1/f\",\"expire\":" + expire + "}"));
        View row = show(file);

        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.message_item_file_name_label)).getText().toString());
        // The status is the formatted size, two spaces, then the not-downloaded text.
        assertEquals(FileUtil.formatFileSize(2048) + "  " + activity.getString(R.string.ysf_msg_file_not_downloaded),
                ((TextView) row.findViewById(R.id.message_item_file_status_label)).getText().toString());
        ImageView icon = row.findViewById(R.id.message_item_file_icon_image);
        // The icon is picked from the file's .pdf extension.
        assertEquals(R.drawable.ysf_message_file_icon_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A tap on a live file opens the download screen.
        row.findViewById(R.id.ysf_message_item_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), opened.getComponent().getClassName());

        IMMessageImpl expired = message(MsgTypeEnum.file, MsgDirectionEnum.In, null, new FileAttachment(
                "{\"name\":\"old.zip\",\"size\":10,\"url\":\"http://127.0.0.1/o\",\"expire\":1}"));
        View expiredRow = show(expired);
        assertTrue(((TextView) expiredRow.findViewById(R.id.message_item_file_status_label)).getText().toString()
                .endsWith(activity.getString(R.string.ysf_msg_file_expired)));
        expiredRow.findViewById(R.id.ysf_message_item_content).performClick();
        // A tap on an expired file starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pictureRowShowsTheThumbnailAndOpensThePicture() throws Exception {
        // A real 400x300 PNG on disk, so the thumbnail can be read from the local path.
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMMessageImpl image = message(MsgTypeEnum.image, MsgDirectionEnum.Out, null, new ImageAttachment(
                "{\"path\":\"" + picture.getPath() + "\",\"w\":400,\"h\":300,\"url\":\"http://127.0.0.1/p\"}"));
        View row = show(image);

        MsgThumbImageView thumbnail = row.findViewById(R.id.message_item_thumb_thumbnail);
        // The expected size comes from the same helper and edge limits the holder uses, so the
        // test follows those limits instead of fixed pixels.
        ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(400, 300,
                MsgViewHolderThumbBase.getImageMaxEdge(), MsgViewHolderThumbBase.getImageMinEdge());
        assertEquals(size.width, thumbnail.getLayoutParams().width);
        assertEquals(size.height, thumbnail.getLayoutParams().height);
        assertNotNull(thumbnail.getDrawable());
        // No progress text for a successful message whose picture is already local.
        assertEquals(View.GONE, row.findViewById(R.id.message_item_thumb_progress_text).getVisibility());

        row.findViewById(R.id.ysf_message_item_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlImagePreviewActivity.class.getName(), opened.getComponent().getClassName());
        // The local path appears somewhere in the extras; matching the Bundle's string form avoids
        // relying on a key name.
        assertTrue(opened.getExtras().toString().contains(picture.getPath()));
    }

    @Test
    public void tipsAndNotificationsShowCentredTextWithoutAvatarOrTime() {
        IMMessageImpl tip = message(MsgTypeEnum.tips, MsgDirectionEnum.In, "客服小七为您服务", null);
        // No content: the label must take its text from the attachment AttachObjectParser builds
        // from this JSON.
        IMMessageImpl timeout = message(MsgTypeEnum.tips, MsgDirectionEnum.In, null,
                AttachObjectParser.parse("{'cmd':70,'sessionid':9,'message':'会话已超时结束'}"));
        IMMessageImpl notice = message(MsgTypeEnum.notification, MsgDirectionEnum.In, "对方撤回了一条消息", null);
        // Empty content, to check that the label is hidden rather than shown blank.
        IMMessageImpl empty = message(MsgTypeEnum.tips, MsgDirectionEnum.In, "", null);
        // Custom type with a NotificationAttachment: the label still shows the message content.
        IMMessageImpl attached = message(MsgTypeEnum.custom, MsgDirectionEnum.In, "已转接", new NotificationAttachment("{}"));

        assertEquals("客服小七为您服务", label(show(tip)).getText().toString());
        assertEquals("会话已超时结束", label(show(timeout)).getText().toString());
        View noticeRow = show(notice);
        assertEquals("对方撤回了一条消息", label(noticeRow).getText().toString());
        // Notification rows show neither a time label nor a portrait.
        assertEquals(View.GONE, noticeRow.findViewById(R.id.ysf_message_item_time).getVisibility());
        assertEquals(View.GONE, noticeRow.findViewById(R.id.ysf_message_item_portrait_left).getVisibility());
        assertEquals(View.GONE, label(show(empty)).getVisibility());
        assertEquals("已转接", label(show(attached)).getText().toString());
    }

    @Test
    public void unknownAttachmentsShowANoticeAndHiddenOnesNothing() {
        // No holder is registered for this attachment class, so the row falls back to a generic
        // notice.
        IMMessageImpl unknown = message(MsgTypeEnum.custom, MsgDirectionEnum.In, null, new Unsupported());
        View row = show(unknown);
        // The notice is the first child of the content container.
        TextView notice = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.ysf_message_item_content)).getChildAt(0);
        assertEquals(activity.getString(R.string.ysf_unknown_desc), notice.getText().toString());

        // After registration, Silent messages bind to MsgViewHolderHidden.
        MsgViewHolderFactory.register(Silent.class, MsgViewHolderHidden.class, true);
        View hidden = show(message(MsgTypeEnum.custom, MsgDirectionEnum.In, null, new Silent()));
        // Every visible part of the row must be gone.
        for (int id : new int[]{R.id.ysf_message_item_time, R.id.ysf_message_item_content,
                R.id.ysf_message_item_portrait_left, R.id.ysf_message_item_portrait_right, R.id.ysf_message_item_alert}) {
            assertEquals(View.GONE, hidden.findViewById(id).getVisibility());
        }
    }

    @Test
    public void timeLabelsEveryFiveMinutesFromTheLastLabel() {
        // Offsets 0, 299,999, 300,000 and 540,000 ms, a notification at 1,200,000 and a text at
        // 1,260,000.
        List<IMMessage> loaded = Arrays.<IMMessage>asList(
                at(0), at(299_999), at(300_000), at(540_000),
                message(MsgTypeEnum.notification, MsgDirectionEnum.In, "通知", null, T0 + 1_200_000),
                at(1_260_000));
        items.addAll(loaded);
        // Computes the labels for the whole batch, as show does for one message.
        adapter.updateShowTimeItem(loaded, false, true);

        // 0 is labelled as the first; 299,999 is 1 ms short of five minutes; 300,000 is exactly
        // five, so the limit is inclusive; 540,000 is only 240,000 after that label; the
        // notification gets none; 1,260,000 is 960,000 after the label at 300,000.
        boolean[] expected = {true, false, true, false, false, true};
        for (int i = 0; i < expected.length; i++) {
            // Checks both the adapter's decision and the visibility in a freshly built row.
            assertEquals("message " + i, expected[i], adapter.needShowTime(items.get(i)));
            View row = adapter.getView(i, null, listView);
            assertEquals("row " + i, expected[i] ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.ysf_message_item_time).getVisibility());
        }

        // 1,500,000 - 1,260,000 = 240,000, under five minutes, so no label.
        IMMessage next = at(1_500_000);
        items.add(next);
        adapter.updateShowTimeItem(Arrays.asList(next), false, true);
        assertFalse(adapter.needShowTime(next));
        // 1,560,000 - 1,260,000 = 300,000, so a label: counted from the last label, not from the
        // message 60,000 ms before it.
        IMMessage later = at(1_560_000);
        items.add(later);
        adapter.updateShowTimeItem(Arrays.asList(later), false, true);
        assertTrue(adapter.needShowTime(later));

        // Removing the labelled 300,000 message moves 540,000 to index 2; it is now 540,000 after
        // the label at 0 and gets one.
        adapter.deleteItem(items.get(2));
        assertTrue(adapter.needShowTime(items.get(2)));
    }

    /**
     * Appends the message, refreshes labels for it alone and builds its row at the end of the
     * list.
     */
    private View show(IMMessage message) {
        items.add(message);
        adapter.updateShowTimeItem(Arrays.asList(message), false, true);
        // A null convertView makes the adapter inflate a new row instead of reusing one.
        return adapter.getView(items.size() - 1, null, listView);
    }

    /**
     * The centred label that tips and notification rows use.
     */
    private static TextView label(View row) {
        return row.findViewById(R.id.ysf_message_item_notification_label);
    }

    /**
     * Incoming text at T0 plus offset; the content names the offset so the messages differ.
     */
    private static IMMessageImpl at(long offset) {
        return message(MsgTypeEnum.text, MsgDirectionEnum.In, "m" + offset, null, T0 + offset);
    }

    private static IMMessageImpl message(MsgTypeEnum type, MsgDirectionEnum direct, String content, MsgAttachment attachment) {
        return message(type, direct, content, attachment, T0);
    }

    private static IMMessageImpl message(MsgTypeEnum type, MsgDirectionEnum direct, String content,
                                         MsgAttachment attachment, long time) {
        IMMessageImpl message = new IMMessageImpl();
        // A random uuid keeps every test message distinct.
        message.setUuid(UUID.randomUUID().toString());
        message.setSessionId("shop-1");
        message.setSessionType(SessionTypeEnum.Ysf);
        message.setMsgType(type.getValue());
        message.setDirect(direct);
        message.setContent(content);
        message.setAttachment(attachment);
        // Success by default; tests set fail afterwards where they need it.
        message.setStatus(MsgStatusEnum.success);
        message.setTime(time);
        return message;
    }

    /** An attachment no holder is registered for. */
    static class Unsupported implements MsgAttachment {
        @Override
        public String toJson(boolean send) {
            return "{}";
        }

        @Override
        public boolean countToUnread() {
            return false;
        }
    }

    /** An attachment an app shows no row for. */
    static class Silent extends Unsupported {
    }

    /**
     * Records resend requests only; the other callbacks do nothing, and sending is always allowed.
     */
    private class Listener implements MsgAdapter.ViewHolderEventListener {
        @Override
        public void onFailedBtnClick(IMMessage resendMessage) {
            // Read back by the failed-message test.
            resent.add(resendMessage);
        }

        @Override
        public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
            return false;
        }

        @Override
        public void scrollToBottomIfNeed() {
        }

        @Override
        public void sendMessage(IMMessage message) {
        }

        @Override
        public void openWorkSheetDialog(AutoWorkSheetTemplate workSheet, IMMessage message, RequestCallback<String> callback) {
        }

        @Override
        public void shouldCollapseInputPanel() {
        }

        @Override
        public boolean isAllowSendMessage() {
            return true;
        }

        @Override
        public void onPickImage(SendImageHelper.Callback sendImageCallbackBridge) {
        }
    }
}
