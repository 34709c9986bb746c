// Stand-in for the one-key phone login (operator number verification) SDK. No operator network
// is reached: verification is unavailable unless a test's own call has set a phone with
// setTestPhone; then loginAuth answers code 6000 with a token, registered as the system property
// ONE_KEY_TOKEN_PROPERTY + token = phone for the test server to accept once. Callbacks come on the main looper.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JVerificationInterface {
    private static final String TAG = "JVerifyStandIn";
    private static final String ONE_KEY_TOKEN_PROPERTY = "zentavo.standin.onekey.";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean debug;
    private static String testPhone;
    private static JVerifyUIConfig uiConfig;

    /** Test hook: a phone number makes one-key login available; null makes it unavailable. */
    public static void setTestPhone(String phone) {
        testPhone = phone;
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context, final RequestCallback<String> callback) {
        log("init");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(8000, "init success");
            }
        });
    }

    public static boolean checkVerifyEnable(Context context) {
        return testPhone != null;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
        log("ui config " + config);
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 final AuthPageEventListener eventListener) {
        final String phone = testPhone;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (phone == null) {
                    listener.onResult(6001, "fetch loginToken failed", "");
                    return;
                }
                if (eventListener != null) {
                    eventListener.onEvent(2, "auth page confirmed");
                }
                String token = "jvtoken-" + phone;
                System.setProperty(ONE_KEY_TOKEN_PROPERTY + token, phone);
                listener.onResult(6000, token, "CM");
            }
        });
    }

    private static void log(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }
}
