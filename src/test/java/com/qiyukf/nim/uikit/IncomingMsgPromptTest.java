/*
 * Drives IncomingMsgPrompt over a real message list inflated from the layout and filled through
 * MsgAdapter with 30 incoming text messages. Counts passed to show add up, and the tip becomes
 * visible only when looper time moves on, not during the call. Tapping the tip hides it and
 * scrolls so the message just before the new ones is in view; after that the count starts again.
 * Scrolling to the last row by hand also hides it. The SDK caches and static options are set
 * before any row binds, and the options are cleared afterwards.
 */
package com.qiyukf.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.nim.uikit.common.adapter.TAdapterDelegate;
import com.qiyukf.nim.uikit.common.adapter.TViewHolder;
import com.qiyukf.nim.uikit.common.ui.listview.MessageListView;
import com.qiyukf.nim.uikit.session.module.list.IncomingMsgPrompt;
import com.qiyukf.nim.uikit.session.module.list.MsgAdapter;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.zentavo.sdk.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "N new messages" tip over a message list (ysf_message_list_layout with MsgAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingMsgPromptTest {

    /**
     * Static state outlives the test method, so it is reset here rather than left for other tests.
     */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(UnicornImpl.class, "options", null);
    }

    @Test
    public void tipCountsArrivalsAndATapScrollsToThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Both initialised with the application before any row is bound.
        BaseSdk.init(app, null);
        SDKCache.init(app, null);
        // the options UnicornImpl.init keeps; the rows read them
        ReflectionHelpers.setStaticField(UnicornImpl.class, "options", new YSFOptions());
        // setup() carries the activity through create, start and resume, so the content view set
        // next is attached to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.ysf_message_list_layout);
        MessageListView listView = activity.findViewById(R.id.messageListView);
        final List<IMMessage> items = new ArrayList<>();
        // Thirty messages, indexes 0 to 29; the uuids m0 to m29 keep them apart.
        for (int i = 0; i < 30; i++) {
            IMMessageImpl message = new IMMessageImpl();
            message.setUuid("m" + i);
            message.setMsgType(MsgTypeEnum.text.getValue());
            // Incoming and successful, so each row binds as a received text row.
            message.setDirect(MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.success);
            message.setContent("第" + i + "条");
            items.add(message);
        }
        // The same delegate a chat screen uses: the factory picks the holder class for each
        // message.
        listView.setAdapter(new MsgAdapter(activity, items, new TAdapterDelegate() {
            @Override
            public int getViewTypeCount() {
                return MsgViewHolderFactory.getViewTypeCount();
            }

            @Override
            public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
                return MsgViewHolderFactory.getViewHolderByType(items.get(position));
            }
        }));
        // Lets the list bind and lay out before the prompt reads its positions.
        shadowOf(Looper.getMainLooper()).idle();

        // The tip views are looked up under the decor view, where the inflated layout holds them.
        IncomingMsgPrompt prompt = new IncomingMsgPrompt(activity, activity.getWindow().getDecorView(), listView);
        // Two calls with 2 and 1; the tip later reads 3, so counts accumulate.
        prompt.show(2);
        prompt.show(1);
        TextView tip = activity.findViewById(R.id.new_message_tip_text_view);
        View tipLayout = (View) tip.getParent();
        // Still hidden right after show: the tip is made visible by a task that runs later on the
        // main looper.
        assertEquals(View.GONE, tipLayout.getVisibility());
        // 150 ms of looper time is enough for that task to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, tipLayout.getVisibility());
        assertEquals("3条新消息", tip.getText().toString());

        // The list sits at the top, away from the newest rows.
        assertEquals(0, listView.getFirstVisiblePosition());
        // The tap hides the tip at once; the scroll happens only once the looper runs.
        tipLayout.performClick();
        assertEquals(View.GONE, tipLayout.getVisibility());
        // With 30 rows and 3 new, index 30 - 3 - 1 = 26 is the last old message, and it must then
        // be visible.
        shadowOf(Looper.getMainLooper()).idle();
        // the last message before the three new ones is in view
        assertTrue(listView.getFirstVisiblePosition() <= 26 && 26 <= listView.getLastVisiblePosition());

        // Back to the top so the tip has a reason to show again.
        listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap the count was reset: this single show of 2 reads 2, not 5.
        prompt.show(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("2条新消息", tip.getText().toString());
        assertEquals(View.VISIBLE, tipLayout.getVisibility());
        // Reaching the last row by scrolling hides the tip with no tap.
        listView.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tipLayout.getVisibility());
    }
}
