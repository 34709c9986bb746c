package com.renneto.mic.and;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.qiyukf.nimlib.LinkHarness;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.standin.ImServer;
import com.qiyukf.standin.NosServer;
import com.zentavo.standin.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not part of the test run): the stand-in game server, the customer-service stand-ins where
 * the manifest's CS_* settings point (IM server with the manifest's CS_APP_KEY, storage) and MainActivity
 * under Robolectric, init until the login screens and the customer-service SDK's login, the SDKs' logs on
 * stdout and screenshots under the build folder (-Dbuild.dir, else ./target), in screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMain {

    @Test
    public void start() throws Exception {
        // The SDKs' Android logs go to stdout while this runs.
        ShadowLog.stream = System.out;
        GameServer server = AppHarness.freshServerAndSdk();
        System.out.println("stand-in server on " + server.baseUrl());
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        ImServer im = ImServer.start(Uri.parse(meta.getString("CS_DOMAIN")).getPort(),
                Uri.parse("tcp://" + meta.getString("CS_LINK")).getPort());
        im.setAppKey(meta.getString("CS_APP_KEY"));
        NosServer nos = NosServer.start(Uri.parse(meta.getString("CS_NOS_UPLOAD")).getPort());
        System.out.println("customer-service stand-ins: IM " + im.httpUrl() + " and " + im.linkAddress()
                + ", storage " + nos.baseUrl());
        // Android's part of LocalAgent's bind: NimService created, its binder handed to bindService
        LinkHarness.bindNimService();
        MainActivity activity = AppHarness.launch().get();
        AppHarness.waitForPreLoginNotice();
        AppHarness.idle(500);
        // -Dbuild.dir wins; otherwise target under the working directory.
        File dir = new File(System.getProperty("build.dir", System.getProperty("user.dir") + "/target"), "screenshots");
        View window = activity.getWindow().getDecorView();
        Dialog notice = AppHarness.latestDialog();
        // The same window is saved twice, bare and with the notice over it.
        save(window, null, new File(dir, "main-window.png"));
        save(window, notice, new File(dir, "main-notice.png"));
        AppHarness.closePreLoginNotice();
        AppHarness.idle(500);
        save(window, AppHarness.latestDialog(), new File(dir, "main-login.png"));
        System.out.println("init reached login; screenshots in " + dir);
        AppHarness.waitFor("the customer-service login", () -> SDKState.getStatus() == StatusCode.LOGINED);
        System.out.println("customer service logged in as " + SDKCache.getAccount());
    }

    /** Draws the window and, centred on it over the dimmed window, the dialog's own window. */
    private static void save(View window, Dialog dialog, File file) throws IOException {
        // The bitmap takes the decor view's size; the qualifiers make the screen 720x1280 pixels
        // (360x640 dp at xhdpi's 2x).
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // dimAmount runs from 0 to 1 and is scaled to alpha; for example, 0.6 gives black
                // at alpha 153.
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            View top = dialog.getWindow().getDecorView();
            // This centres the dialog; for example, a 600-px-wide dialog on a 720-px window starts
            // at x 60.
            canvas.translate((window.getWidth() - top.getWidth()) / 2f, (window.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // This creates screenshots/ and any missing parent on first use.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
