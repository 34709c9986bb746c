/*
 * These tests build an IMMessageImpl from a wire message type and an attach JSON string and check
 * which attachment class results. They check that an image attachment writes its JSON back, that a
 * video gets save paths under the SDK storage directories, and that a message notification can be
 * shown and then cleared. setUp initialises SDKCache with the test application before any message
 * is built.
 */
package com.qiyukf.nimlib.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.notifier.CleanNotify;
import com.qiyukf.nimlib.notifier.MessageNotifier;
import com.qiyukf.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.nimlib.util.storage.NimStorageType;
import com.qiyukf.nimlib.util.storage.NimStorageUtil;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Attachments parsed from a message's attach JSON and written back, their save paths, and the message notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SDKCache.init(app, null);
    }

    /**
     * In these tests wire type 1 gives an image, 3 a video and 5 a notification attachment.
     */
    private static IMMessageImpl message(int msgType, String attach) {
        IMMessageImpl message = new IMMessageImpl();
        message.setMsgType(msgType);
        message.setAttachStr(attach);
        return message;
    }

    @Test
    public void attachmentFollowsTheWireTypeAndRoundTrips() throws Exception {
        String attach = "{\"path\":\"/sdcard/a.jpg\",\"name\":\"a.jpg\",\"size\":2048,\"md5\":\"abc\","
                + "\"url\":\"http://nos/x\",\"ext\":\"jpg\",\"w\":640,\"h\":480}";
        IMMessageImpl image = message(1, attach);
        assertEquals(MsgTypeEnum.image, image.getMsgType());
        ImageAttachment attachment = (ImageAttachment) image.getAttachment();
        assertEquals(640, attachment.getWidth());
        assertEquals(2048, attachment.getSize());

        JSONObject original = new JSONObject(attach);
        // toJson(false) keeps every field, including the local path, so both objects have the same
        // keys and values.
        JSONObject stored = new JSONObject(attachment.toJson(false));
        assertEquals(original.length(), stored.length());
        for (Iterator<String> keys = original.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, original.get(key), stored.get(key));
        }
        // toJson(true) drops the local path but keeps the other fields, such as h.
        JSONObject sent = new JSONObject(attachment.toJson(true));
        assertFalse(sent.has("path"));
        assertEquals(480, sent.getInt("h"));

        // Notification attachments do not count toward the unread total.
        assertFalse(message(5, "{\"id\":1}").getAttachment().countToUnread());
        assertTrue(message(5, "{\"id\":1}").getAttachment() instanceof NotificationAttachment);
        // Type 0 with an empty attach string has no attachment.
        assertNull(message(0, "").getAttachment());
        // Type 7 maps to MsgTypeEnum.undef.
        assertEquals(MsgTypeEnum.undef, message(7, null).getMsgType());
    }

    @Test
    public void downloadedFilesLiveUnderTheStorageDirectories() throws Exception {
        VideoAttachment video = (VideoAttachment) message(3, "{\"md5\":\"m5\",\"ext\":\"mp4\",\"url\":\"http://nos/v\",\"dur\":3000}").getAttachment();
        // The save path is the video directory followed by md5, a dot and ext, here "m5.mp4".
        assertEquals(NimStorageUtil.getDirectoryByDirType(NimStorageType.TYPE_VIDEO) + "m5.mp4", video.getPathForSave());
        assertTrue(video.getThumbPathForSave().endsWith("/thumb_video/m5.mp4"));
        // getPath stays null until a file exists at the save path. Once the file is created,
        // getPath returns that path.
        assertNull(video.getPath());
        assertTrue(new File(video.getPathForSave()).createNewFile());
        assertEquals(video.getPathForSave(), video.getPath());
    }

    @Test
    public void clearAllRemovesTheMessageNotification() {
        IMMessageImpl text = message(0, null);
        text.setContent("您好");
        // The count 2 shows up as the "[2条]" prefix in front of the message content in the
        // notification text.
        MessageNotifier.showIncomingMsgNotify(text, "客服", 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("[2条] 您好", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));

        CleanNotify.clearAll();
        // After clearAll the notification manager holds no notifications.
        assertEquals(0, shadowOf(manager).size());
    }
}
