/*
 * Tracks, per exchange, the last customer-service session, its message count and its evaluation
 * config, and turns evaluations into requests whose outcome arrives later. onSessionStart resets
 * that state for a new session. The doEvaluate overloads and showEvaluationDialog all go through
 * evaluate, which parks the callback in waiting before sending; onEvaluationCallback later removes
 * and answers it. Session ids, counts and evaluated sessions are static and shared across
 * instances, while configs, waiting and the dialog belong to one instance.
 */
package com.qiyukf.unicorn.session;

import android.app.Dialog;
import android.content.Context;

import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationCallbackAttachment;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.ui.evaluate.EvaluationDialog;
import com.qiyukf.unicorn.ui.evaluate.Evaluator;
import com.zentavo.sdk.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Satisfaction evaluation of the customer-service sessions: each exchange's evaluation config and
 * last session (from its staff assignment), the evaluation dialog while it is shown, and
 * doEvaluate, which sends an evaluation (cmd 51) and answers its callback when the server's
 * EvaluationCallbackAttachment (cmd 55) for that session comes: onSuccess with the server's
 * message for 200, else onFailed with its code (411 already evaluated, 412 too late, 414 not
 * allowed), or with the send's code when the evaluation did not reach the server.
 */
public class EvaluationManager {

    /**
     * Concurrent maps, so the static getters can read them from any thread. Keyed by exchange, so
     * only the latest session of each exchange is remembered.
     */
    private static final Map<String, Long> lastSessionIds = new ConcurrentHashMap<>();
    private static final Map<String, Integer> lastSessionCounts = new ConcurrentHashMap<>();
    /**
     * Holds sessions the server confirmed with 200. This class only ever adds to it, so the set
     * grows for the life of the process.
     */
    private static final Set<Long> evaluatedSessions = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    private final Map<String, EvaluationConfig> configs = new ConcurrentHashMap<>();
    /**
     * Holds one pending callback per session id. A second evaluate for the same session replaces
     * the earlier callback, and only the latest one is answered.
     */
    private final Map<Long, RequestCallback<String>> waiting = new ConcurrentHashMap<>();
    private Dialog evaluationDialog;

    /**
     * The id of the exchange's last session, open or closed; 0 when it had none.
     */
    public static long getLastSessionId(String exchange) {
        Long sessionId = lastSessionIds.get(exchange);
        return sessionId == null ? 0 : sessionId;
    }

    /**
     * The title bar's evaluation entry for the exchange's last session: 0 nothing to evaluate (no
     * session, or it came without an evaluation setting), 2 evaluated (and once only), else 1.
     */
    public static int getLastSessionEvaluateState(String exchange) {
        // The config comes through SessionManager's instance while the session id comes from the
        // static map, so both must have been recorded by onSessionStart on that instance.
        EvaluationConfig config = SessionManager.getInstance().getEvaluationManager().getEvaluationConfig(exchange);
        long sessionId = getLastSessionId(exchange);
        if (sessionId == 0 || config == null) {
            return Evaluator.STATE_DISABLED;
        }
        // Example: session 42, confirmed once, with a config that disallows repeats gives
        // STATE_COMPLETE. With repeats allowed, or before any 200 answer, it gives STATE_ENABLED.
        return evaluatedSessions.contains(sessionId) && !config.isEnableEvaluationMuttimes() ? Evaluator.STATE_COMPLETE : Evaluator.STATE_ENABLED;
    }

    /**
     * Messages received in the exchange's last session so far (the entry calls for an evaluation
     * at the fourth), or -1 once it did.
     */
    public static int getLastSessionCount(String exchange) {
        Integer count = lastSessionCounts.get(exchange);
        return count == null ? 0 : count;
    }

    public static void saveLastSessionCount(String exchange, int count) {
        // Overwrites without checks, so -1 or any other value the caller picks is stored as is.
        lastSessionCounts.put(exchange, count);
    }

    /**
     * The evaluation config of the exchange's last session; null when it came without one.
     */
    public EvaluationConfig getEvaluationConfig(String exchange) {
        return configs.get(exchange);
    }

    /**
     * The evaluation dialog while it is shown (null once gone); it is cancelled when its
     * evaluation is confirmed.
     */
    public void setEvaluationDialog(Dialog dialog) {
        evaluationDialog = dialog;
    }

    /**
     * Evaluates the exchange's last session.
     *
     * @param label    the chosen option's name
     * @param resolved 0 not answered, 1 solved, 2 not solved
     */
    public void doEvaluate(String exchange, int score, String remarks, List<String> tagList, String label,
                           int resolved, RequestCallbackWrapper<String> callback) {
        // The id comes from the static map. If no session was recorded it is 0, and the request
        // still goes out for session 0.
        evaluate(exchange, getLastSessionId(exchange), score, remarks, tagList, label, resolved, callback);
    }

    /**
     * Evaluates the session of an evaluation bubble message; once confirmed, the bubble keeps the
     * evaluation and the message is stored again.
     */
    public void doEvaluate(final IMMessage message, final int score, final String remarks, final List<String> tagList,
                           String label, final int resolved, final RequestCallbackWrapper<String> callback) {
        // The cast assumes an EvaluationBubbleAttachment; any other attachment throws
        // ClassCastException before anything is sent.
        final EvaluationBubbleAttachment bubble = (EvaluationBubbleAttachment) message.getAttachment();
        // message.getSessionId() is the exchange used for sending, while the bubble supplies the
        // customer-service session the server answers for.
        evaluate(message.getSessionId(), bubble.getSessionId(), score, remarks, tagList, label, resolved,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The bubble is changed only on success, and before updateMessage, so the
                        // stored message carries the confirmed values. On failure it keeps its old
                        // state.
                        bubble.setEvaluation(score);
                        bubble.setRemarks(remarks);
                        bubble.setTagList(tagList);
                        bubble.setEvaluation_resolved(resolved);
                        NIMClient.getService(MsgService.class).updateMessage(message, true);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailed(code);
                    }
                });
    }

    /**
     * The evaluation dialog of an evaluation invitation: rates the invitation's session; once
     * confirmed, the invitation keeps the evaluation and the message is stored again.
     */
    public void showEvaluationDialog(Context context, final IMMessage message) {
        final EvaluationAttachment invitation = (EvaluationAttachment) message.getAttachment();
        final EvaluationDialog dialog = new EvaluationDialog(context, invitation);
        dialog.setOnEvaluationDialogListener(new EvaluationDialog.OnEvaluationDialogListener() {
            @Override
            public void onSubmit(final int score, final List<String> tags, final String remarks, String label,
                                 final int resolved) {
                // Disabling submit and marking the dialog as submitting keep a second tap from
                // sending another request while this one is pending; onFailed reverses both.
                dialog.setSubmitBtnEnabled(false);
                dialog.setIsSubmitting(true);
                evaluate(message.getSessionId(), invitation.getSessionId(), score, remarks, tags, label, resolved,
                        new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                invitation.setEvaluation(score);
                                invitation.setRemarks(remarks);
                                invitation.setTagList(tags);
                                invitation.setEvaluation_resolved(resolved);
                                NIMClient.getService(MsgService.class).updateMessage(message, true);
                                dialog.cancel();
                            }

                            @Override
                            public void onFailed(int code) {
                                dialog.setSubmitBtnEnabled(true);
                                dialog.setIsSubmitting(false);
                                // Every failure, including a server answer such as 411, shows the
                                // same network-error toast.
                                ToastUtil.showToast(R.string.ysf_network_error);
                            }
                        });
            }
        });
        dialog.show();
    }

    private void evaluate(String exchange, final long sessionId, int score, String remarks, List<String> tagList,
                          String label, int resolved, final RequestCallback<String> callback) {
        EvaluationAttachment attachment = new EvaluationAttachment();
        attachment.setSessionId(sessionId);
        attachment.setEvaluation(score);
        attachment.setRemarks(remarks);
        attachment.setTagList(tagList);
        attachment.setMessage(label);
        attachment.setEvaluation_resolved(resolved);
        // The callback is registered before sending, so a server answer that arrives before the
        // send result still finds it.
        waiting.put(sessionId, callback);
        SessionHelper.sendCustomNotification(attachment, exchange, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Only a non-200 send result fails the callback, and only if it is still the one
                // waiting. remove(key, value) leaves it alone when the server answer already took
                // it or a later evaluate replaced it. A 200 send result does nothing, because
                // success waits for the server's answer.
                if (code != 200 && waiting.remove(sessionId, callback)) {
                    callback.onFailed(code);
                }
            }
        });
    }

    void onSessionStart(String exchange, long sessionId, EvaluationConfig config) {
        lastSessionIds.put(exchange, sessionId);
        lastSessionCounts.put(exchange, 0);
        if (config != null) {
            configs.put(exchange, config);
        } else {
            // Without this removal, the previous session's config would stay, and
            // getLastSessionEvaluateState would offer evaluation for a session that has none.
            configs.remove(exchange);
        }
    }

    void onEvaluationCallback(EvaluationCallbackAttachment answer) {
        // The callback is removed before the result is checked, so each callback completes at most
        // once and a duplicate answer finds nothing waiting.
        RequestCallback<String> callback = waiting.remove(answer.getSessionid());
        if (answer.getBody() == 200) {
            evaluatedSessions.add(answer.getSessionid());
        }
        // The dialog closes on any 200 for any session, even when no callback was waiting here.
        if (answer.getBody() == 200 && evaluationDialog != null && evaluationDialog.isShowing()) {
            evaluationDialog.cancel();
        }
        if (callback == null) {
            return;
        }
        if (answer.getBody() == 200) {
            // Example: body 200 gives onSuccess with the rich message; body 412 gives
            // onFailed(412).
            callback.onSuccess(answer.getRichMessage());
        } else {
            callback.onFailed(answer.getBody());
        }
    }
}
