/*
 * Robolectric tests of the update offer that the app shows at launch when the server reports a
 * newer version. The shared helper sets the server's update, launches the app, waits for the
 * offer, then asks for a login through the page's JS interface. It checks that the login is parked
 * behind the dialog: the flag is set and no notice request has reached the server. One test checks
 * that a forced offer stays up and starts a download, and the other that closing an optional offer
 * lets the parked login go on.
 */
package com.zentavo.mobile.dialog;

import static com.renneto.mic.and.AppHarness.launch;
import static com.renneto.mic.and.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renneto.mic.and.AppHarness;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.standin.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * The forced test compares the started view intent's data string with this exact value, so the
     * server must hand out the same URL unchanged.
     */
    private static final String APK = "http://127.0.0.1:18080/download/game.apk";
    private GameServer server;

    @Before
    public void setUp() {
        // A fresh server and SDK for each test keeps update settings and hit counters from leaking
        // between tests.
        server = AppHarness.freshServerAndSdk();
    }

    /**
     * Wall-clock time taken just before launch; the optional-update test measures its wait from
     * here.
     */
    private long launched;
    /**
     * Notice requests counted once the offer is up, since a login may already have run before the
     * offer appeared; later checks are made against this count.
     */
    private int loginsBefore;

    /** Shows the update offer, then has the page ask for a login, which must wait for the dialog. */
    private SGUpdateDialog updateShown(boolean coerce) {
        server.setUpdate("9.9", APK, coerce);
        launched = System.currentTimeMillis();
        Activity activity = launch().get();
        waitFor("the update dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SGUpdateDialog));
        // A request to the notice endpoint is the sign that a login went ahead.
        loginsBefore = server.hits("/sdk/notice/getNotice");
        AppHarness.pageJsInterface(activity).sgLogin();
        AppHarness.idle(1000);
        // After a second of idling, the flag shows the dialog took the login request, and the next
        // check shows it did not reach the server.
        assertTrue(SGBaseInfo.gUpdateDialogShowLoginDialog);
        assertEquals(loginsBefore, server.hits("/sdk/notice/getNotice"));
        return (SGUpdateDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SGUpdateDialog).findFirst().get();
    }

    @Test
    public void forcedUpdateCannotBeClosed() {
        SGUpdateDialog dialog = updateShown(true);
        View root = AppHarness.decorView(dialog);
        assertEquals(View.GONE, root.findViewById(SGR.id.sg_tv_update_close).getVisibility());
        // Neither back nor the update button may dismiss a forced offer; isShowing is checked
        // after both.
        dialog.onBackPressed();
        AppHarness.click(root, SGR.id.sg_tv_update_update);
        AppHarness.idle(1000);
        assertTrue(dialog.isShowing());
        Intent download = shadowOf(dialog.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(APK, download.getDataString());
        assertEquals(loginsBefore, server.hits("/sdk/notice/getNotice"));
    }

    @Test
    public void closingAnOptionalUpdateResumesLogin() {
        SGUpdateDialog dialog = updateShown(false);
        // The wait applies only when an earlier login already reached the server, and it ends 6.5
        // s after launch; for example, 2 s after launch it idles about 45 more rounds of 100 ms.
        while (loginsBefore > 0 && System.currentTimeMillis() - launched < 6500) {
            AppHarness.idle(100); // a login that beat the offer holds the next one back for 6 s
        }
        AppHarness.click(AppHarness.decorView(dialog), SGR.id.sg_tv_update_close);
        assertFalse(dialog.isShowing());
        // Exactly one more notice request shows that the parked login ran once, and only once,
        // after the close.
        waitFor("the login to go on", () -> server.hits("/sdk/notice/getNotice") == loginsBefore + 1);
    }
}
