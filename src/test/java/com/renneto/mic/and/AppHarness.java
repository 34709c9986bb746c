package com.renneto.mic.and;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.standin.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: the stand-in server, MainActivity as Android starts it, and a loop that lets the
 * SDK's pool threads and the main looper run until something holds.
 */
public final class AppHarness {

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
        GameServer server = GameServer.start();
        server.reset();
        // An earlier test's answers may still be on their way: let them land while its session
        // is still set, then take down what they started.
        stopFloatViews();
        shadowOf(Looper.getMainLooper()).idle();
        stopFloatViews();
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        SGBaseInfo.gSessionObj = null;
        SGBaseInfo.gUpdateDialogIsOpen = false;
        SGBaseInfo.gUpdateDialogShowLoginDialog = false;
        ZentaVoCallBackListener.mOnLoginProcessListener = null;
        ZentaVoCallBackListener.mLogoutListener = null;
        return server;
    }

    /** Stops the float balls' timers left by an earlier test, then lets the SDK's pool go quiet. */
    private static void stopFloatViews() {
        for (String name : new String[]{"com.zentavo.mobile.floatView.SGNewFloatView", "com.zentavo.mobile.floatView.SGFloatView"}) {
            try {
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
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(100);
        }
    }

    /** Advances the main looper's clock by ms, letting the pool threads work between steps. */
    public static void idle(long ms) {
        for (long done = 0; done < ms; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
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

    /** The stand-in's base URL, as the SDK reads it from the manifest. */
    public static String domain() {
        return SGSDK.getInstance().getDomain();
    }

    public static File targetDir() {
        return new File(System.getProperty("user.dir"), "target");
    }
}
