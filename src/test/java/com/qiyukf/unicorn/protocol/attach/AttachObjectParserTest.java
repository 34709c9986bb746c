/*
 * Checks AttachObjectParser, which turns attach JSON into a MsgAttachment subclass chosen by its
 * cmd and, for template messages, also by the template id. The first test runs a table of cases:
 * it parses each one, asserts the class, writes it back with toJson(false) and compares only the
 * keys present in the input after canon has normalised key order and numeric form. Unknown cmds,
 * unknown template ids and non-JSON text must yield null. The second test covers coercion between
 * strings, numbers and booleans, JSON text expanded after parsing, nested template objects and a
 * request template round trip. The third checks that IMMessageImpl and CustomNotification
 * attachments go through the same parser.
 */
package com.qiyukf.unicorn.protocol.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotRequestAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.NotifyNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.RequestNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActionListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActivityTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.LogisticTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.MixTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderDetailTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.FormRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.TextRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.model.ExtendInfo;
import com.qiyukf.unicorn.protocol.attach.notification.AssignStaffAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.AuthTokenResultAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationCallbackAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationInvitationAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluatorOpenAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InputingReceiveNotification;
import com.qiyukf.unicorn.protocol.attach.notification.LeaveMessageLocalAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.LeaveMsgRequestSuccessAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.NotifyMsgWithdrawalAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.ReceiveSessionAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RichTextAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RobotAnswerAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionConfigAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionTimeoutAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SplitMessageAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.StaffGroupAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashWordsAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TypingConfigAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.UnReadMessageResponseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.UploadLogAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.WorkSheetNotifyTmpAttachment;
import com.qiyukf.unicorn.protocol.attach.request.BuriedPointAttchament;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateContentAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotQuestionAttachment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Custom attachments and bot templates parsed from their JSON by cmd / template id and written back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachObjectParserTest {

    /**
     * A fragment without braces that is spliced into the cmd 51 and cmd 89759 objects; it nests an
     * evaluation setting with one entry whose tagList the second test reads.
     */
    private static final String EVALUATION = "\"sessionid\":9,\"evaluation_setting\":{\"type\":2,\"title\":\"T\","
            + "\"list\":[{\"name\":\"good\",\"value\":100,\"tagList\":[\"fast\"],\"tagRequired\":0,\"commentRequired\":1}],"
            + "\"evaluation_timeout\":30,\"enable_evaluation_muttimes\":true,\"resolvedEnabled\":1,\"resolvedRequired\":0,"
            + "\"defaultSatisfied\":1},\"evaluation\":100,\"remarks\":\"r\",\"tagList\":[\"fast\"],\"evaluation_resolved\":1,"
            + "\"ISEVALUATOR\":true";

    /**
     * Written with single quotes and swapped to double quotes before parsing; the text item's flag
     * 5 is what the hasFlag checks in the second test take apart.
     */
    private static final String CARD = "{'cmd':205,'template':{'id':'card_layout','label':'L','list':[{'list':[[{'type':'text',"
            + "'value':'v','color':'#000000','align':'left','flag':5}]],'action':{'type':'url','target':'u','params':'p',"
            + "'label':'go','title':'T'}}],'action':{'type':'float','target':'t','params':'p','label':'more','title':'T'}}}";

    /**
     * Each row holds attach JSON in single-quote form and the class the parser must return for it.
     * Fields such as jsonArray, entries and answer_list carry JSON text inside a string, so their
     * inner quotes are written as \\\", which becomes \" in the string, is untouched by the quote
     * swap and stays an escaped quote in JSON.
     */
    private static final Object[][] CASES = {
            {"{'cmd':41,'foreignid':'u1','authToken':'tk','result':200,'message':'ok'}", AuthTokenResultAttachment.class},
            {"{'cmd':55,'body':411,'sessionid':9,'message':'<p>m</p>','desc':'d'}", EvaluationCallbackAttachment.class},
            {"{'cmd':50,'evaluationTimes':1,'sessionid':9,'evaluation_auto_popup':1,'message':'rate'}", EvaluationInvitationAttachment.class},
            {"{'cmd':108}", EvaluatorOpenAttachment.class},
            {"{'cmd':89758,'content':'3 ahead','status':true,'entranceChanged':1}", InQueueAttachment.class},
            {"{'cmd':59,'sessionid':9}", InputingReceiveNotification.class},
            {"{'cmd':89757,'jsonArray':'[{\\\"a\\\":1}]','mediaNumber':2}", LeaveMessageLocalAttachment.class},
            {"{'cmd':87,'auditResult':1}", LeaveMsgRequestSuccessAttachment.class},
            {"{'cmd':28,'withdrawalmsg':'w','sessionid':'9','msgidClient':'m1','timestamp':1700,'result':200,'message':'x'}", NotifyMsgWithdrawalAttachment.class},
            {"{'cmd':502,'result':'[]'}", ReceiveSessionAttachment.class},
            {"{'cmd':23,'sessionid':9,'switch':1,'sendingRate':1.5}", SessionConfigAttachment.class},
            {"{'cmd':70,'sessionid':9,'message':'bye','richmessage':'<b>bye</b>','timestamp':1700000000000}", SessionTimeoutAttachment.class},
            {"{'cmd':405,'msg_id':'m','msg_type':1,'split_content':'abc','split_id':'s','split_count':2,'split_index':1}", SplitMessageAttachment.class},
            {"{'cmd':57,'type':'t','config':{'switch':1,'sendingRate':'2.5'}}", TypingConfigAttachment.class},
            {"{'cmd':701,'accessToken':'a'}", UnReadMessageResponseAttachment.class},
            {"{'cmd':163}", UploadLogAttachment.class},
            {"{'cmd':11036,'workSheetTemplateVo':{'id':'auto_worksheet'}}", WorkSheetNotifyTmpAttachment.class},
            {"{'cmd':2,'message':'staff A'}", AssignStaffAttachment.class},
            {"{'cmd':6,'message':'closed','isclickrerequest':true}", SessionCloseAttachment.class},
            {"{'cmd':90,'message':'Pick','entries':'[{\\\"type\\\":1,\\\"id\\\":11,\\\"label\\\":\\\"Sales\\\"}]','clickable':false,'isShown':true}",
                    StaffGroupAttachment.class},
            {"{'cmd':65,'content':'<p>hi</p>'}", RichTextAttachment.class},
            {"{'cmd':42,'msgidClient':'m1','trashWords':['bad'],'auditResult':1}", TrashWordsAttachment.class},
            {"{'cmd':25,'sessionid':9,'answer_label':'L','answer_list':'[{\\\"id\\\":1,\\\"question\\\":\\\"q\\\",\\\"answer\\\":\\\"a\\\"}]',"
                    + "'answer_rich':true,'operator_hint_desc':'h','hint_rich':false,'evaluation':1,'evaluation_reason':true,"
                    + "'evaluation_guide':'g','evaluation_content':'c'}", RobotAnswerAttachment.class},
            {"{'cmd':89759," + EVALUATION + ",'evaluator_is_cancel':false,'evaluator_is_re_start':true}", EvaluationBubbleAttachment.class},
            {"{'cmd':51," + EVALUATION + ",'message':'rate us','evaluationTimes':2}", EvaluationAttachment.class},
            {"{'cmd':63,'questionid':5,'question':'q','msgidClient':'m'}", RobotQuestionAttachment.class},
            {"{'cmd':64,'msgidClient':'m','evaluation':2}", RobotEvaluateAttachment.class},
            {"{'cmd':66,'msgidClient':'m','evaluation_content':'c'}", RobotEvaluateContentAttachment.class},
            {"{'cmd':4000,'type':'click','prop':{'k':'v'},'sid':9}", BuriedPointAttchament.class},
            {"{'cmd':204,'target':'t','params':'p','templateId':'order_list'}", RequestNotificationAttachment.class},
            {CARD, NotifyNotificationAttachment.class},
            {"{'cmd':202,'target':'t','params':'p','label':'L','type':'block','template':{'label':'L','id':'qiyu_template_text'}}",
                    TextRequestTemplate.class},
            {"{'cmd':202,'target':'t','template':{'id':'qiyu_template_botForm','forms':[{'label':'a','type':'text','value':'1'}]}}",
                    FormRequestTemplate.class},
            {"{'cmd':203,'template':{'id':'order_list','label':'L','list':[{'s_name':'shop','s_status':'paid','goods':[{'p_url':'u',"
                    + "'target':'t','params':'p','p_status':'s','p_img':'i','p_name':'n','p_price':'1','p_count':'2','p_stock':'x'}]}],"
                    + "'action':{'label':'more','target':'t','params':'p'}}}", OrderListTemplate.class},
            {"{'cmd':203,'template':{'id':'action_list','label':'L','list':[{'p_name':'a','type':'block','target':'t','params':'p'}]}}",
                    ActionListTemplate.class},
            {"{'cmd':203,'template':{'id':'active_page','img':'i','content':'c','action':{'label':'go','url':'u'}}}", ActivityTemplate.class},
    };

    @Test
    public void eachClassIsChosenByCmdOrTemplateIdAndWrittenBack() throws Exception {
        for (Object[] c : CASES) {
            // Only single quotes are replaced, so the escaped double quotes already in the text
            // stay escaped.
            String attach = ((String) c[0]).replace('\'', '"');
            MsgAttachment attachment = AttachObjectParser.parse(attach);
            // A null result is mapped to a null class so a miss fails here, with the input as the
            // message, instead of throwing at toJson below.
            assertSame(attach, c[1], attachment == null ? null : attachment.getClass());
            JSONObject in = new JSONObject(attach);
            JSONObject out = new JSONObject(attachment.toJson(false));
            // Removes keys the writer produced that the input did not have, so the comparison only
            // checks that every given field comes back with its value.
            for (Iterator<String> keys = out.keys(); keys.hasNext(); ) {
                if (!in.has(keys.next())) {
                    keys.remove();
                }
            }
            // Through canon, key order and forms such as 2 versus 2.0 do not matter; the attach
            // text is the failure message.
            assertEquals(attach, canon(in), canon(out));
        }
        // An unknown cmd, a template message whose id matches no template, and text that is not
        // JSON all yield null instead of throwing.
        assertNull(AttachObjectParser.parse("{\"cmd\":99999}"));
        assertNull(AttachObjectParser.parse("{\"cmd\":203,\"template\":{\"id\":\"nope\"}}"));
        assertNull(AttachObjectParser.parse("not json"));
    }

    @Test
    public void fieldsAreCoercedListsTypedNestedObjectsBuiltAndAfterParseRun() throws Exception {
        // String and boolean inputs are coerced into the fields' types: "12" to 12L, "1.5" to 1.5f
        // and switch true to 1.
        SessionConfigAttachment config = parse("{'cmd':23,'sessionid':'12','sendingRate':'1.5','switch':true}");
        assertEquals(12L, config.getSessionId());
        assertEquals(1.5f, config.getSendingRate(), 0f);
        assertEquals(1, config.getConfigSwitch());
        // The reverse direction: a numeric sessionid becomes the String "12", and the string "77"
        // becomes the number 77.
        NotifyMsgWithdrawalAttachment withdrawal = parse("{'cmd':28,'sessionid':12,'timestamp':'77'}");
        assertEquals("12", withdrawal.getSessionid());
        assertEquals(77, withdrawal.getTimestamp());
        // A status of 1 is read as the boolean isCancel, and evaluation_auto_popup true sets its
        // boolean getter.
        assertTrue(this.<InQueueAttachment>parse("{'cmd':89758,'status':1}").isCancel());
        assertTrue(this.<EvaluationInvitationAttachment>parse("{'cmd':50,'evaluation_auto_popup':true}").isEvaluationAutoPopup());
        // a nested object given as JSON text, its numbers as strings and the other way round
        TypingConfigAttachment typing = parse("{'cmd':57,'config':'{\\\"switch\\\":\\\"1\\\",\\\"sendingRate\\\":2}'}");
        // The string "1" for switch reads as open, and the number 2 for sendingRate as 2f.
        assertTrue(typing.isOpen());
        assertEquals(2f, typing.getRate(), 0f);

        // a String field keeps an array's JSON text, which afterParse expands
        ReceiveSessionAttachment session = parse("{'cmd':502,'result':[{'shop':{'id':'s1'},'sessionStatus':{'status':2}}]}");
        // Each result entry is keyed by its shop id and mapped to its session status, so s1 maps
        // to 2.
        assertEquals(Integer.valueOf(2), session.getSessionStatusMap().get("s1"));
        // answer_list given as a real array also ends up in the question list, with id 7 read as a
        // long.
        RobotAnswerAttachment answer = parse("{'cmd':25,'answer_list':[{'id':7,'question':'q','answer':'a'}]}");
        assertEquals(7L, answer.getQuestionList().get(0).id);
        assertEquals("a", answer.getQuestionList().get(0).answer);

        // In order_logistic the title is a nested object, the numeric timestamp is read as the
        // String "1700", and the action's target is kept.
        LogisticTemplate logistic = parse("{'cmd':203,'template':{'id':'order_logistic','title':{'label':'SF'},"
                + "'list':[{'timestamp':1700,'logistic':'out'}],'action':{'p_name':'more','target':'u'}}}");
        assertEquals("SF", logistic.getTitle().getLabel());
        assertEquals("1700", logistic.getLogisticList().get(0).getTimestamp());
        assertEquals("u", logistic.getAction().getTarget());
        // A mixed array keeps both items in order, so its list prints as [d1, 2].
        OrderDetailTemplate detail = parse("{'cmd':203,'template':{'id':'order_detail','date':['d1',2]}}");
        assertEquals("[d1, 2]", detail.getDateList().toString());
        // A union item of type link reports isLink and takes its label from the nested detail
        // object.
        MixTemplate mix = parse("{'cmd':203,'template':{'id':'static_union','unions':[{'type':'link',"
                + "'detail':{'type':'url','label':'site','target':'http://x'}}]}}");
        assertTrue(mix.getMixItemList().get(0).isLink());
        assertEquals("site", mix.getMixItemList().get(0).getLabel());
        CardTemplate card = (CardTemplate) this.<NotifyNotificationAttachment>parse(CARD).getTemplate();
        // The card's list nests groups, then rows, then items, so this reaches the first item of
        // the first row of the first group.
        CardTemplate.CardItem item = card.getGroupList().get(0).getList().get(0).get(0);
        // flag 5 is binary 101, so bits 1 and 4 are set and bit 2 is not.
        assertTrue(item.hasFlag(1) && item.hasFlag(4) && !item.hasFlag(2));
        EvaluationAttachment evaluation = parse("{'cmd':51," + EVALUATION + "}");
        // The same fragment under cmd 51 fills the evaluation config down to the tag list of its
        // first entry.
        assertEquals("fast", evaluation.getEvaluationConfig().getEvaluationEntryList().get(0).getTagList().get(0));

        // ExtendInfo is filled directly through fromJson, where a showUseful of 1 reads as true.
        ExtendInfo info = new ExtendInfo();
        info.fromJson(new JSONObject("{\"nodeId\":\"n\",\"showUseful\":1}"));
        assertEquals("n", info.getNodeId());
        assertTrue(info.getShowUseful());

        // a request template carried by its cmd-202 request comes back as the template
        TextRequestTemplate text = new TextRequestTemplate();
        text.setLabel("yes");
        BotRequestAttachment request = new BotRequestAttachment();
        request.setTarget("t");
        // The request points at the template and the template points back at the request, so
        // toJson(true) writes the whole cmd 202 request with the template nested inside it.
        request.setTemplate(text.getTemplate());
        text.setAttachment(request);
        JSONObject sent = new JSONObject(text.toJson(true));
        assertEquals(202, sent.getInt("cmd"));
        assertEquals("qiyu_template_text", sent.getJSONObject("template").getString("id"));
        // Parsing that output, by cmd 202 and template id, gives back a TextRequestTemplate whose
        // copy text is the label that was set.
        assertEquals("yes", ((TextRequestTemplate) AttachObjectParser.parse(sent.toString())).getCopyText(null));
    }

    @Test
    public void customMessagesAndNotificationsGoThroughTheParser() {
        IMMessageImpl message = new IMMessageImpl();
        // With message type 100 set, getAttachment runs the attach string through the parser, and
        // cmd 25 gives a RobotAnswerAttachment.
        message.setMsgType(100);
        message.setAttachStr("{\"cmd\":25,\"answer_label\":\"hello\"}");
        assertEquals("hello", ((RobotAnswerAttachment) message.getAttachment()).getAnswerLabel());
        // After the attach string is replaced, getAttachment reflects the new text, and an unknown
        // cmd gives null.
        message.setAttachStr("{\"cmd\":999}");
        assertNull(message.getAttachment());

        CustomNotification notification = new CustomNotification();
        // A custom notification's content goes through the same parser and yields the card
        // template.
        notification.setContent(CARD.replace('\'', '"'));
        assertTrue(((NotifyNotificationAttachment) notification.getAttachment()).getTemplate() instanceof CardTemplate);
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String attach) {
        return (T) AttachObjectParser.parse(attach.replace('\'', '"'));
    }

    /** Key-sorted form of a JSON value, numbers compared by value. */
    private static Object canon(Object value) throws Exception {
        // Recursively rebuilds objects as TreeMaps with sorted keys and arrays as lists, so equals
        // compares structure regardless of key order.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, canon(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(canon(((JSONArray) value).get(i)));
            }
            return list;
        }
        // Numbers become BigDecimals with trailing zeros stripped, so 2 and 2.0 compare equal,
        // while the string "2" still differs from the number 2.
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value;
    }
}
