/*
 * Exercises the title bar's evaluation entry under Robolectric. openDialog opens a session through
 * UiSdk, attaches an Evaluator to a fragment in a real FragmentActivity, enables the inflated
 * entry view, clicks it and takes the latest shown EvaluationDialog. Each test then picks an
 * option in the dialog's radio group, optionally a tag, submits, and waits until the server's
 * single session records the score.
 */
package com.qiyukf.unicorn.ui;

import static com.qiyukf.unicorn.ui.UiSdk.click;
import static com.qiyukf.unicorn.ui.UiSdk.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.nimlib.LinkHarness;
import com.qiyukf.unicorn.UnicornHarness;
import com.qiyukf.unicorn.ui.evaluate.EvaluationDialog;
import com.qiyukf.unicorn.ui.evaluate.Evaluator;
import com.zentavo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The title bar's evaluation entry: its dialog rates the exchange's last session through the
 * EvaluationManager, against the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvaluatorTest {

    /**
     * Owns the harness and its server for one test; tearDown stops it.
     */
    private UiSdk list;

    @Before
    public void setUp() {
        list = new UiSdk();
    }

    @After
    public void tearDown() {
        list.stop();
    }

    /** The title bar's entry, enabled, opens the evaluation dialog. */
    private EvaluationDialog openDialog() {
        // A session is opened first so the evaluator has a last session to rate.
        list.openSession(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow adds the fragment synchronously, so it is attached before the Evaluator is
        // built on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "session").commitNow();
        // Inflated without a parent; it serves as the entry whose enabled state is checked after
        // setEnable.
        View entry = LayoutInflater.from(activity).inflate(R.layout.ysf_service_action_menu_item, null);
        Evaluator evaluator = new Evaluator(fragment, UiSdk.exchange);
        evaluator.addEvaluateView(entry, null);
        evaluator.setEnable(true);
        assertTrue(entry.isEnabled());

        // Queued work runs after the click, before the most recently shown dialog is taken as the
        // evaluation dialog.
        evaluator.onClick();
        UiSdk.idle();
        return (EvaluationDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDialogSubmitsThroughTheEvaluationManager() {
        EvaluationDialog dialog = openDialog();
        View content = dialog.getWindow().getDecorView();
        // the stand-in's setting: thumbs (type 2), 满意 (5) with the tag 回复及时, then 不满意 (1)
        click(((ViewGroup) content.findViewById(R.id.ysf_evaluation_dialog_radio_group)).getChildAt(0));
        click(findText(content, "回复及时"));
        click(content.findViewById(R.id.ysf_btn_submit));

        // The test waits for score 5 on the server's session and then for the dialog to close; a
        // session count of one shows that submitting did not open another session.
        LinkHarness.await("the evaluation", 10, () -> list.sdk.server.sessions().get(0).evaluation == 5);
        LinkHarness.await("the dialog closing", 10, () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(1, list.sdk.server.sessions().size());
    }

    @Test
    public void anOptionWithoutTagsIsSubmitted() {
        View content = openDialog().getWindow().getDecorView();
        // 不满意 (1) comes with no tagList
        click(((ViewGroup) content.findViewById(R.id.ysf_evaluation_dialog_radio_group)).getChildAt(1));
        // Submitted without picking any tag; the server records the score 1.
        click(content.findViewById(R.id.ysf_btn_submit));

        LinkHarness.await("the evaluation", 10, () -> list.sdk.server.sessions().get(0).evaluation == 1);
    }
}
