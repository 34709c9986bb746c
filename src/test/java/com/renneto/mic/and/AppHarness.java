package com.renneto.mic.and;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.SGLoginControl;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGWebview;
import com.zentavo.mobile.dialog.SGLoginDialog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.webui.activity.WebViewJsInterfaceImp;
import com.zentavo.standin.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: the stand-in server, MainActivity as Android starts it, and a loop that lets the
 * SDK's pool threads and the main looper run until something holds.
 */
public final class AppHarness {

    /**
     * All granted before launch, so the SDK never has to ask for them.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** SDK classes whose singletons would otherwise carry one test's activity into the next. */
    private static final String[] SINGLETONS = {
            "com.zentavo.mobile.SGAPI", "com.zentavo.mobile.SGChannelAPI", "com.zentavo.mobile.SGControlCenter",
            "com.zentavo.game.sdk.connect.SGConnectSDK", "com.zentavo.mobile.SGPopupManager",
            "com.zentavo.mobile.floatView.SGNewFloatView", "com.zentavo.mobile.floatView.SGFloatView",
            "com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch", "com.zentavo.mobile.utils.SGChannels",
            "com.zentavo.mobile.gamenotice.SGShowGameNotice", "com.zentavo.mobile.dialog.SGLoginDialog",
            "com.zentavo.mobile.dialog.SGPayDialog", "com.zentavo.mobile.dialog.SGNoticeDialog",
            "com.zentavo.mobile.dialog.SGVoucherDialog", "com.zentavo.mobile.dialog.SGUnionWebViewDialog",
            "com.zentavo.mobile.dialog.SGQaAdPopupDialog", "com.zentavo.mobile.dialog.SGFloatMenuDialog",
            "com.zentavo.mobile.dialog.SGMinorNoticeDialog", "com.zentavo.mobile.dialog.SGHongbaoDialog",
            "com.zentavo.mobile.dialog.SGSetPwdDialog", "com.zentavo.mobile.widget.view.SGHomeDialog",
            "com.zentavo.mobile.widget.view.SGFcmDialog", "com.zentavo.mobile.custom.CustProgressDialog",
            "com.zentavo.mobile.uppay.UPPaySDK"};

    private AppHarness() {
    }

    /** Starts the stand-in server (once per JVM) with fresh state and the SDK with no session. */
    public static GameServer freshServerAndSdk() {
        // The server outlives tests in the same JVM, so its state is cleared below rather than by
        // restarting it.
        GameServer server = GameServer.start();
        // An earlier test's answers may still be on their way: let them land while its session
        // is still set, then take down what they started; only then are the counts reset, so that
        // its requests are not counted in this test.
        stopFloatViews();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers idled just now may have started float views again; those are stopped too.
        stopFloatViews();
        server.reset();
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    // Only static, non-final fields of the class's own type are cleared, the held
                    // instance; other statics keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A listed class that cannot be found or written fails the setup instead of
                // leaving an old instance behind.
                throw new IllegalStateException(e);
            }
        }
        // The login session and the update-dialog flags are globals, not singletons, so they are
        // reset here one by one.
        SGBaseInfo.gSessionObj = null;
        SGBaseInfo.gUpdateDialogIsOpen = false;
        SGBaseInfo.gUpdateDialogShowLoginDialog = false;
        ZentaVoCallBackListener.mOnLoginProcessListener = null;
        ZentaVoCallBackListener.mLogoutListener = null;
        return server;
    }

    /** Stops the float balls' timers left by an earlier test, then lets the SDK's pool go quiet. */
    static void stopFloatViews() {
        for (String name : new String[]{"com.zentavo.mobile.floatView.SGNewFloatView", "com.zentavo.mobile.floatView.SGFloatView"}) {
            try {
                // A float view class without mInstance, or one whose teardown throws, is passed
                // over silently.
                Field field = Class.forName(name).getDeclaredField("mInstance");
                field.setAccessible(true);
                Object view = field.get(null);
                if (view != null) {
                    view.getClass().getMethod("onDestroyFloatView").invoke(view);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // the old activity's window is gone; the timers are what matters here
            }
        }
        // Waits 5000 ms at most, then returns even if the pool is still busy.
        long end = System.currentTimeMillis() + 5000;
        while ((ZentaVoThreadManager.THREAD_POOL_EXECUTOR.getActiveCount() > 0
                || !ZentaVoThreadManager.THREAD_POOL_EXECUTOR.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Launches MainActivity with the SDK's permissions granted, as the launcher would. */
    public static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper and gives the pool threads time until cond holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The condition is checked before any idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            // The deadline is checked only between steps, so a wait can run past 10 s by up to one
            // idle(100).
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(100);
        }
    }

    /** Advances the main looper's clock by ms, letting the pool threads work between steps. */
    public static void idle(long ms) {
        // ms is taken in 50 ms steps and rounded up: idle(120) advances the looper by 150 ms.
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The looper clock is simulated; the real sleep is what gives the pool threads
                // time to run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static boolean showing(Class<? extends Dialog> type) {
        Dialog dialog = latestDialog();
        return type.isInstance(dialog) && dialog.isShowing();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    public static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    public static View decorView(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The newest dialog of type still showing, or null. */
    public static <T extends Dialog> T showingDialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched newest first, so the most recently shown dialog of the type wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The view the list's adapter makes for position. */
    public static View row(ListView list, int position) {
        // A fresh view from the adapter, not the child the list shows.
        return list.getAdapter().getView(position, null, list);
    }

    /** The latest toast's text (ToastUtils shows it in a custom view), or null before any toast. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with no view carries its text directly; ToastUtils' custom view keeps it in
        // sg_toast_tv.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView(), SGR.id.sg_toast_tv);
    }

    public static void waitForPreLoginNotice() {
        waitFor("the pre-login notice", () -> latestDialog() != null && latestDialog().isShowing());
    }

    /** Taps the pre-login notice's button until it closes, then waits for the login dialog. */
    public static void closePreLoginNotice() {
        Dialog notice = latestDialog();
        // The notice may take more than one tap before it closes.
        while (notice.isShowing()) {
            click(decorView(notice), SGR.id.text_notice_sure);
        }
        waitFor("the login dialog", () -> showing(SGLoginDialog.class));
    }

    /** Launches MainActivity and waits until the SDK's init has asked for the pre-login notice. */
    public static MainActivity launchAndWaitForInit(GameServer server) {
        MainActivity activity = launch().get();
        // Exactly one notice request marks the end of init; a second one would keep this wait
        // going until it times out.
        waitFor("the SDK's init", () -> server.hits("/sdk/notice/getNotice") == 1);
        return activity;
    }

    /** Logs in as the login dialog does and waits for the session. */
    public static void logIn(Activity activity, String user, String password) {
        SGControlCenter.getInstance().doAccountLogin(activity, user, password);
        // freshServerAndSdk clears gSessionObj, so a non-null value is this login's session.
        waitFor("login", () -> SGBaseInfo.gSessionObj != null);
    }

    /** Logs the seed account in through the login control's own thread and waits for the session. */
    public static void logInSeedAccountOnLoginThread(Activity activity) {
        SGLoginControl.getInstance().startLoginThread(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        waitFor("the session", () -> SGBaseInfo.gSessionObj != null);
    }

    /** Registers a new account on the stand-in as the register page does, then logs it in. */
    public static void registerAndLogIn(Activity activity, GameServer server, String user, String password) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(() ->
                SGLoginControl.getInstance().doRegister(activity, user, password, "reg", (flag, result) -> { }));
        waitFor("registration", () -> server.hasAccount(user));
        logIn(activity, user, password);
    }

    /** MainActivity as launched, the seed account logged in, and the page reporting a role entering the game. */
    public static MainActivity enterGame(GameServer server) {
        MainActivity activity = launchAndWaitForInit(server);
        logIn(activity, GameServer.SEED_USER, GameServer.SEED_PASSWORD);
        pageJsInterface(activity).sgSubmitExtendData(roleJson(3, "s1", "一服", "r1", "勇者", "5"));
        return activity;
    }

    /** The page's JS bridge, as the shell registers it on its web view. */
    public static WebViewJsInterfaceImp pageJsInterface(Activity activity) {
        WebView web = activity.findViewById(SGR.id.webviewxx);
        return (WebViewJsInterfaceImp) shadowOf(web).getJavascriptInterface(SGWebview.JS_NAME);
    }

    /** A role report as the page hands it to sgSubmitExtendData (dataType 3: entering the game). */
    public static String roleJson(int dataType, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        // Values go in without escaping, so none may contain a double quote or a backslash.
        return "{\"dataType\":" + dataType + ",\"roleName\":\"" + roleName + "\",\"roleLevel\":\"" + roleLevel + "\",\"roleId\":\"" + roleId
                + "\",\"serverName\":\"" + serverName + "\",\"serverId\":\"" + serverId + "\",\"moneyNum\":\"0\",\"redExtension\":\"\",\"rolePower\":100}";
    }

    /** The URL last loaded by the web view of a web dialog. */
    public static String loadedUrl(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(SGR.id.webviewxx)).getLastLoadedUrl();
    }

    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** WeChat calls the bind page back with an authorisation code. */
    public static void authorizeWeChat(String bindUrl) throws IOException {
        // The code is added with &, so bindUrl must already have a query string.
        new URL(bindUrl + "&code=wxcode1234").openStream().close();
    }

    /** The stand-in's base URL, as the SDK reads it from the manifest. */
    public static String domain() {
        return SGSDK.getInstance().getDomain();
    }

    public static File targetDir() {
        // Resolved against the working directory the tests run in.
        return new File(System.getProperty("user.dir"), "target");
    }
}
