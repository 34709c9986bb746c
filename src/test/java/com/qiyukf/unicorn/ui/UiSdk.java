package com.qiyukf.unicorn.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qiyukf.nimlib.LinkHarness;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.unicorn.UnicornHarness;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.model.SessionRequestStaffStream;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.standin.ImServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The customer-service SDK started as the app starts it, against the IM stand-in
 * (UnicornHarness), with helpers for the chat parts' tests.
 */
class UiSdk {

    /**
     * The exchange (staff side) the test talks to, new for each test: the SDK keeps its sessions
     * per exchange for the whole run.
     */
    static String exchange;

    final UnicornHarness sdk;
    /**
     * login() reads this list on the test thread while the observer adds to it.
     */
    private final List<StatusCode> statuses = new CopyOnWriteArrayList<>();
    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            statuses.add(status);
        }
    };

    UiSdk() {
        // Static so that received() can use it without an instance; each new harness replaces it.
        exchange = "cs-exchange-" + System.nanoTime();
        sdk = UnicornHarness.start();
        // The observer is registered before init, so a status sent while init runs is still
        // recorded.
        NotificationCenter.observeOnlineStatus(statusObserver, true);
        UnicornImpl.init(RuntimeEnvironment.getApplication(), UnicornHarness.APP_KEY, new YSFOptions());
    }

    void stop() {
        NotificationCenter.observeOnlineStatus(statusObserver, false);
        sdk.stop();
    }

    void login() {
        // It passes once LOGINED has been seen at any point, even if a later status followed it.
        LinkHarness.await("login", 10, () -> statuses.contains(StatusCode.LOGINED));
    }

    /**
     * Waits for the login to the stand-in, asks it for staff (a robot unless humanOnly) and waits
     * for the session it opens; returns the session's id.
     */
    long openSession(boolean humanOnly) {
        login();
        SessionRequestStaffStream stream = new SessionRequestStaffStream(exchange);
        stream.setHumanOnly(humanOnly);
        SessionManager.getInstance().requestStaff(stream);
        LinkHarness.await("the session", 10, () -> !sdk.server.sessions().isEmpty()
                && SessionManager.getInstance().getSessionId(exchange) == sdk.server.sessions().get(0).id);
        return sdk.server.sessions().get(0).id;
    }

    /**
     * How many custom notifications of this cmd the stand-in got for the exchange.
     */
    int sentToServer(int cmd) {
        int count = 0;
        for (ImServer.Stored stored : sdk.server.commands(exchange)) {
            try {
                // optInt gives 0 when cmd is absent, so such commands never count for a nonzero
                // cmd; an attach that is not JSON fails the test.
                if (new JSONObject(stored.msg.get(SystemMsgTag.attach)).optInt("cmd") == cmd) {
                    count++;
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        // Runs everything already posted to the main looper, including what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown TextView with exactly this text, searching lists through their adapters; null if
     * none.
     */
    static TextView findText(View root, String text) {
        // Hidden and gone views and everything under them are skipped.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence, so styled text matches on its
        // characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            // Items are drawn afresh through the adapter rather than taken from the list's
            // children, so a found view is not one the list itself shows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView found = findText(list.getAdapter().getView(i, null, list), text);
                if (found != null) {
                    return found;
                }
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
