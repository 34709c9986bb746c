/*
 * A minimal screen for a card's popup action. start() packs a session id, a target and params into
 * the intent as string extras. onCreate reads the target and params back and shows them as two
 * stacked text views, and also uses the target as the title.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opened by a bot card's "popup" action: shows the action's target and parameters for its session.
 */
public class CardPopupActivity extends Activity {

    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_PARAMS = "params";

    public static void start(Context context, String sessionId, String target, String params) {
        Intent intent = new Intent(context, CardPopupActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_TARGET, target);
        intent.putExtra(EXTRA_PARAMS, params);
        // A context that is not an Activity, such as the application, has no task to start into,
        // so Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so the title and texts then show
        // nothing.
        setTitle(intent.getStringExtra(EXTRA_TARGET));
        // The layout is built in code, with one vertical LinearLayout holding the two texts.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView target = new TextView(this);
        target.setText(intent.getStringExtra(EXTRA_TARGET));
        root.addView(target);
        TextView params = new TextView(this);
        params.setText(intent.getStringExtra(EXTRA_PARAMS));
        root.addView(params);
        setContentView(root);
    }
}
