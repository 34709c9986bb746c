/*
 * Draws one row at a time through RowHarness from a message made by received(), whose JSON
 * attachment picks the row type by its cmd. Each test checks the text the row shows and what its
 * taps do: messages sent locally or to the ImServer, counters on the harness, URLs handed to the
 * options' click listener, dialogs and toasts. Many tests tap a row and then rebind it with
 * list.row(0), checking that the attachment remembers the tap so a redrawn row does not offer it
 * again. Each test gets a fresh harness in setUp, which tearDown stops.
 */
package com.qiyukf.unicorn.ui;

import static com.qiyukf.unicorn.ui.UiSdk.click;
import static com.qiyukf.unicorn.ui.UiSdk.findText;
import static com.qiyukf.unicorn.ui.RowHarness.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.nimlib.LinkHarness;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.UnicornHarness;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.protocol.attach.bot.request.MixReplyRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.TextRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RobotAnswerAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.StaffGroupAttachment;
import com.qiyukf.unicorn.ui.evaluate.EvaluationDialog;
import com.qiyukf.unicorn.widget.dialog.CategoryDialog;
import com.zentavo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Each customer-service row type drawn from a stored message with its attachment: what it shows
 * and where its clicks go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnicornRowsTest {

    /**
     * Shared evaluation settings for the cmd 51 and cmd 89759 messages. Session 9 has two choices,
     * Good worth 100 and Bad worth 1, each with one tag, and a 30-minute timeout that the timeout
     * test works against.
     */
    static final String EVALUATION = "'sessionid':9,'evaluation_setting':{'type':2,'title':'Rate us','list':["
            + "{'name':'Good','value':100,'tagList':['fast'],'tagRequired':0,'commentRequired':0},"
            + "{'name':'Bad','value':1,'tagList':['slow'],'tagRequired':0,'commentRequired':0}],"
            + "'evaluation_timeout':30,'resolvedEnabled':1,'resolvedRequired':0}";

    private RowHarness list;
    private final List<String> openedUrls = new ArrayList<>();

    @Before
    public void setUp() {
        list = new RowHarness();
        // Installed on the SDK options for each test, replacing any earlier listener, so URL taps
        // land in openedUrls.
        UnicornImpl.getOptions().onMessageItemClickListener = new OnMessageItemClickListener() {
            @Override
            public void onURLClicked(Context context, String url) {
                openedUrls.add(url);
            }
        };
    }

    @After
    public void tearDown() {
        list.stop();
    }

    @Test
    public void robotAnswerListsItsQuestionsAndSendsTheTappedOne() {
        View row = list.add(received("{'cmd':25,'sessionid':9,'answer_label':'<p>Did you mean</p>','answer_rich':true,"
                + "'answer_list':["
                + "{'id':1,'question':'How to pay','answer':'a'},{'id':2,'question':'Refunds','answer':'b'}],"
                + "'operator_hint_desc':'Or ask a person'}"));
        assertNotNull(findText(row, "Did you mean"));
        assertNotNull(findText(row, "Refunds"));
        assertNotNull(findText(row, "Or ask a person"));

        // Tapping a listed question sends it as a text message whose status is already success.
        click(findText(row, "How to pay"));
        IMMessage question = list.sent.get(0);
        assertEquals(MsgTypeEnum.text, question.getMsgType());
        assertEquals("How to pay", question.getContent());
        assertEquals(MsgStatusEnum.success, question.getStatus());

        // once a newer message came in, the answer's questions are stale
        list.add(received("{'cmd':6,'message':'bye'}"));
        // After the newer cmd 6 message, the rebound row ignores the tap, so the count of sent
        // messages stays at 1.
        click(findText(list.row(0), "Refunds"));
        assertEquals(1, list.sent.size());
    }

    @Test
    public void aRobotAnswerIsEvaluatedOnce() {
        // The answer carries the id of the open session, so its evaluation belongs to that
        // session.
        long sessionId = list.openSession(false);
        IMMessageImpl message = received("{'cmd':25,'sessionid':" + sessionId + ",'answer_label':'We open at 9',"
                + "'evaluation':1}");
        View useful = list.add(message).findViewById(R.id.ysf_robot_evaluate_useful);
        // The evaluate buttons sit two levels inside a container that is visible because
        // evaluation is 1.
        assertEquals(View.VISIBLE, ((View) useful.getParent().getParent()).getVisibility());

        // Two quick taps, then a third on the rebound row once the attachment records evaluation
        // 2: exactly one request of type 64 may reach the server.
        click(useful);
        click(useful);
        RobotAnswerAttachment answer = (RobotAnswerAttachment) message.getAttachment();
        LinkHarness.await("the evaluation", 10, () -> answer.getEvaluation() == 2);
        click(list.row(0).findViewById(R.id.ysf_robot_evaluate_useful));
        UiSdk.idle();
        assertEquals(1, list.sentToServer(64));
    }

    @Test
    public void robotQuestionShowsTheQuestionItSent() {
        IMMessageImpl message = received("{'cmd':63,'questionid':5,'question':'How to pay','msgidClient':'m'}");
        // Marked Out, as a question the user sent.
        message.setDirect(MsgDirectionEnum.Out);
        assertNotNull(findText(list.add(message), "How to pay"));
    }

    @Test
    public void staffGroupOffersItsGroupsOnceAndRequestsTheFirstPick() {
        // Style 1 makes adding the row pop up a CategoryDialog listing the groups.
        UnicornImpl.getOptions().categoryDialogStyle = 1;
        // entries is a JSON array held inside a string, hence the escaped quotes.
        IMMessageImpl message = received("{'cmd':90,'message':'Choose a group','entries':'["
                + "{\\'type\\':1,\\'id\\':11,\\'label\\':\\'Sales\\',\\'entryid\\':1},"
                + "{\\'type\\':2,\\'id\\':22,\\'label\\':\\'Support\\',\\'entryid\\':2}]'}");
        View row = list.add(message);
        assertNotNull(findText(row, "Choose a group"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CategoryDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Rebinding the row must not show the dialog again.
        list.row(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Logged in first, because picking a group sends a staff request, which is awaited as one
        // session on the ImServer.
        list.login();
        click(findText(row, "Sales"));
        StaffGroupAttachment attachment = (StaffGroupAttachment) message.getAttachment();
        assertFalse(attachment.isClickable());
        LinkHarness.await("the staff request", 10, () -> list.sdk.server.sessions().size() == 1);
        // a picked group's list no longer takes taps
        assertFalse(findText(list.row(0), "Support").hasOnClickListeners());
    }

    @Test
    public void queueNoticeLeavesTheQueueOnce() {
        IMMessageImpl message = received("{'cmd':89758,'content':'You are number 3'}");
        View row = list.add(message);
        assertNotNull(findText(row, "You are number 3"));
        TextView button = findText(row, list.activity.getString(R.string.ysf_cancel_in_queue));
        assertTrue(button.isEnabled());

        click(button);
        // The harness's quitQueue counter must go up exactly once.
        assertEquals(1, list.quitQueue);
        assertTrue(((InQueueAttachment) message.getAttachment()).isCancel());
        // The rebound row shows the button disabled, so the queue cannot be left twice.
        assertFalse(findText(list.row(0), button.getText().toString()).isEnabled());
    }

    @Test
    public void closedSessionAsksToReconnectOnce() {
        IMMessageImpl message = received("{'cmd':6,'message':'The session has ended'}");
        View row = list.add(message);
        assertNotNull(findText(row, "The session has ended"));
        TextView button = findText(row, list.activity.getString(R.string.ysf_retry_connect));

        click(button);
        // reRequest must go up once, and the rebound row keeps the button disabled.
        assertEquals(1, list.reRequest);
        assertTrue(((SessionCloseAttachment) message.getAttachment()).isClickReRequest());
        assertFalse(findText(list.row(0), button.getText().toString()).isEnabled());
    }

    @Test
    public void evaluationInvitationOpensTheEvaluationDialog() {
        View row = list.add(received("{'cmd':51," + EVALUATION + ",'message':'Please rate this chat'}"));
        assertNotNull(findText(row, "Please rate this chat"));

        // The button's label is this literal text.
        click(findText(row, "立即评价"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof EvaluationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardListLoadsMoreInItsPopup() {
        list.openSession(false);
        View row = list.add(received("{'cmd':203,'template':{'id':'card_layout','label':'Cards','list':[{'list':[[{"
                + "'type':'text','value':'Item A','color':'#000000','align':'left','flag':0}]],'action':{'type':'url',"
                + "'target':'http://a'}}],'action':{'type':'float','target':'more','params':'p','label':'All','title':'All cards'}}}"));
        click(findText(row, "All"));
        // The row's tag object keeps the popup in a field named popupWindow, which is read through
        // reflection.
        PopupWindow popup = ReflectionHelpers.getField(row.getTag(), "popupWindow");
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertNotNull(findText(content, "All cards"));

        // drag the list up past its end
        View layout = content.findViewById(R.id.ysf_ptr_layout_bot_list);
        // DOWN at y 400 and UP at y 100 ten ms later make a 300 px upward drag, with no MOVE
        // events between them.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 100, 0));
        // Pulling past the end asks for more cards, which shows up as one message of type 204 on
        // the server.
        LinkHarness.await("the request for more", 10, () -> list.sentToServer(204) == 1);
    }

    @Test
    public void anEvaluationAfterItsTimeoutIsRefused() {
        // the session's evaluation period began 31 minutes ago; the config allows 30
        RuntimeEnvironment.getApplication().getSharedPreferences("Unicorn", Context.MODE_PRIVATE).edit()
                .putLong("multi_evaluation_time_9", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        View row = list.add(received("{'cmd':51," + EVALUATION + ",'message':'Please rate this chat'}"));

        click(findText(row, "立即评价"));
        // Instead of a dialog, only the timeout toast appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(list.activity.getString(R.string.ysf_evaluation_time_out),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void evaluationBubbleRestoresTheChoiceAndCancelsIt() {
        IMMessageImpl message = received("{'cmd':89759," + EVALUATION + ",'evaluation':100,'tagList':['fast'],"
                + "'remarks':'quick answer'}");
        View row = list.add(message);
        // An evaluation of 100 matches the value of the Good choice, so Good is shown and the
        // saved tag fast is selected.
        assertNotNull(findText(row, "Good"));
        assertTrue(findText(row, "fast").isSelected());
        assertNotNull(findText(row, "quick answer"));

        click(findText(row, list.activity.getString(R.string.ysf_evaluation_cancel)));
        assertNull(findText(row, "Good"));
        // Cancelling sets the attachment's evaluation to -1.
        assertEquals(-1, ((EvaluationBubbleAttachment) message.getAttachment()).getEvaluation());
        // rebinding keeps it cancelled rather than choosing the default again
        assertNull(findText(list.row(0), "Good"));
    }

    @Test
    public void botTemplateCardsShowTheirContentAndActOnTaps() {
        // {template JSON, a text the card shows, the text tapped, the link opened or the label sent}
        String[][] cards = {
                {"{'id':'action_list','label':'Choose','list':[{'p_name':'Track','type':'block','target':'t','params':'p'}]}",
                        "Choose", "Track", "sent:Track"},
                {"{'id':'active_page','content':'Spring sale','action':{'label':'Go','url':'http://sale'}}",
                        "Spring sale", "Go", "url:http://sale"},
                {"{'id':'card_layout','label':'Cards','list':[{'list':[[{'type':'text','value':'Item A','color':'#000000',"
                        + "'align':'left','flag':0}]],'action':{'type':'url','target':'http://a'}}]}",
                        "Item A", "#0", "url:http://a"},
                {"{'id':'order_logistic','label':'Parcel','title':{'label':'SF Express'},'list':[{'logistic':'Out for delivery',"
                        + "'timestamp':'10:00'}],'action':{'p_name':'Details','target':'http://track'}}",
                        "Out for delivery", "Details", "url:http://track"},
                {"{'id':'static_union','unions':[{'type':'text','detail':{'label':'Hello'}},{'type':'link','detail':{'type':'block',"
                        + "'label':'Yes','target':'t','params':'p'}}]}",
                        "Hello", "Yes", "sent:Yes"},
                {"{'id':'mix_reply','label':'FAQ','list':[{'label':'Opening hours','type':'faq','target':'t','params':'p'}]}",
                        "FAQ", "Opening hours", "sent:Opening hours"},
                {"{'id':'order_detail','label':'Order','status':'Paid','user_name':'Ann','address':'Road 1','orderNo':'A1',"
                        + "'date':['d1'],'url':'http://order'}",
                        "Road 1", "Order", "url:http://order"},
                {"{'id':'order_list','label':'Orders','list':[{'s_name':'Shop','s_status':'paid','goods':[{'p_name':'Shoe',"
                        + "'p_url':'http://shoe'}]}]}",
                        "Shoe", "#1", "url:http://shoe"},
                {"{'id':'order_status','label':'Status','title':'Shipped','list':[{'type':'block','target':'t','params':'p',"
                        + "'valid_operation':'Confirm'}]}",
                        "Shipped", "Confirm", "sent:Confirm"},
        };
        // Sent messages and opened URLs are cleared for each card, so index 0 always belongs to
        // the current card.
        for (String[] card : cards) {
            list.sent.clear();
            openedUrls.clear();
            View row = list.add(received("{'cmd':203,'template':" + card[0] + "}"));
            // card[1] is used as the assertion message, naming the card that failed.
            assertNotNull(card[1], findText(row, card[1]));
            // A # prefix means tapping the item at that index of the card's list view; for
            // example, #1 taps the second item.
            if (card[2].startsWith("#")) {
                ListView items = row.findViewById(R.id.ysf_lv_bot_list);
                items.performItemClick(null, Integer.parseInt(card[2].substring(1)), 0);
            } else {
                TextView tapped = findText(row, card[2]);
                // Some labels keep their click listener on the parent view, so the parent is
                // tapped instead.
                click(tapped.hasOnClickListeners() ? tapped : (View) tapped.getParent());
            }
            // substring(4) strips "url:", and substring(5) further down strips "sent:".
            if (card[3].startsWith("url:")) {
                assertEquals(card[0], card[3].substring(4), openedUrls.get(0));
            } else {
                Object request = list.sent.get(0).getAttachment();
                // The sent attachment is one of the two request kinds, and either way its label
                // must equal the tapped text.
                String label = request instanceof TextRequestTemplate ? ((TextRequestTemplate) request).getLabel()
                        : ((MixReplyRequestTemplate) request).getTemplate().optString("label");
                assertEquals(card[0], card[3].substring(5), label);
            }
        }
    }

    @Test
    public void aRowReusedAfterARestartedEvaluationShowsTheNextTags() {
        View row = list.add(received("{'cmd':89759," + EVALUATION + ",'evaluator_is_re_start':true}"));
        // The second message goes straight into items rather than through add, so only the getView
        // call below draws it.
        list.items.add(received("{'cmd':89759," + EVALUATION + ",'evaluation':100,'tagList':['fast']}"));
        // The old row is passed as convertView. Getting the same view back means it was reused, so
        // the tags it shows must come from the second message.
        assertSame(row, list.adapter.getView(1, row, new FrameLayout(list.activity)));
        assertNotNull(findText(row, "fast"));
    }
}
