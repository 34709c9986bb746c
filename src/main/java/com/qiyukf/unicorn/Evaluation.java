package com.qiyukf.unicorn;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

/**
 * Where the app takes over satisfaction evaluation, given the evaluation message itself: with a
 * listener set, tapping an evaluation message goes to it (before EvaluationApi's listener and the
 * built-in dialog), and the evaluation entry's state changes are reported to it.
 */
public class Evaluation {

    /**
     * The app's side of evaluation.
     */
    public interface OnEvaluationEventListener {

        /**
         * state: 0 evaluation unavailable, 1 available, 2 done.
         */
        void onEvaluationStateChange(int state);

        /**
         * The user tapped this evaluation message.
         */
        void onEvaluationMessageClick(IMMessage message);
    }

    private static Evaluation instance;

    private OnEvaluationEventListener onEvaluationEventListener;

    private Evaluation() {
    }

    /**
     * Created on first call; synchronized so two threads cannot each make an instance.
     */
    public static synchronized Evaluation getInstance() {
        if (instance == null) {
            instance = new Evaluation();
        }
        return instance;
    }

    /**
     * Null (the default) leaves it to EvaluationApi's listener or the built-in evaluation.
     */
    public OnEvaluationEventListener getOnEvaluationEventListener() {
        return onEvaluationEventListener;
    }

    public void setOnEvaluationEventListener(OnEvaluationEventListener listener) {
        // Replaces any earlier listener; null hands evaluation back to the default route.
        this.onEvaluationEventListener = listener;
    }
}
