package com.qiyukf.unicorn.api.evaluation;

import android.content.Context;

import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;

/**
 * Where the app takes over satisfaction evaluation: with a listener set, tapping an evaluation
 * message goes to the app instead of the built-in dialog, and the evaluation entry's state changes
 * are reported to it.
 */
public class EvaluationApi {

    /**
     * The app's side of evaluation.
     */
    public interface OnEvaluationEventListener {

        /**
         * state: 0 evaluation unavailable, 1 available, 2 done.
         */
        void onEvaluationStateChange(int state);

        /**
         * The user tapped an evaluation message; entry holds the session's evaluation settings and
         * the previous evaluation.
         */
        void onEvaluationMessageClick(EvaluationOpenEntry entry, Context context);
    }

    /**
     * Created lazily under the class lock; this one instance holds the listener for the whole
     * process.
     */
    private static EvaluationApi instance;

    private OnEvaluationEventListener onEvaluationEventListener;

    private EvaluationApi() {
    }

    public static synchronized EvaluationApi getInstance() {
        if (instance == null) {
            instance = new EvaluationApi();
        }
        return instance;
    }

    /**
     * Null (the default) keeps the built-in evaluation.
     */
    public OnEvaluationEventListener getOnEvaluationEventListener() {
        return onEvaluationEventListener;
    }

    /**
     * Replaces any earlier listener. Passing null brings back the built-in evaluation dialog.
     */
    public void setOnEvaluationEventListener(OnEvaluationEventListener listener) {
        this.onEvaluationEventListener = listener;
    }
}
