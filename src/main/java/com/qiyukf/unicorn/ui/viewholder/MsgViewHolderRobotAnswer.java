/*
 * Renders a robot answer message as a clickable list with a useful/useless evaluation row appended
 * below it. The header is either the answer of a lone question or the answer label, the entries
 * are the candidate questions, and the footer is the operator hint. The evaluation row appears
 * only when the attachment has a positive evaluation value and belongs to the current session or
 * in-queue robot session. A button click sends an evaluation notification. On a 200 result the
 * choice is stored on the attachment and the message is saved. A useless choice can then lead to a
 * reason dialog whose text goes out as a second notification, and closing that dialog sends an
 * empty reason.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.model.RobotQuestion;
import com.qiyukf.unicorn.protocol.attach.notification.RobotAnswerAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateContentAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotQuestionAttachment;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.qiyukf.unicorn.widget.dialog.InputEvaluationDialog;
import com.zentavo.sdk.R;

import java.util.List;

public class MsgViewHolderRobotAnswer extends MsgViewHolderClickableList<RobotQuestion> {

    /**
     * Evaluation codes are sent to the server and compared with attachment.getEvaluation(). Any
     * other positive value still shows the row, but with neither button selected.
     */
    private static final int EVALUATE_USEFUL = 2;
    private static final int EVALUATE_USELESS = 3;

    /**
     * Inflated once per holder and reused on every bind, so bindContentView must set its
     * visibility and listeners each time.
     */
    private View evaluateLayout;
    private View evaluateUseful;
    private View evaluateUseless;
    private TextView tvEvaluationContent;

    private TextView ysfRobotEvaluateUsefulText;
    private TextView ysfRobotEvaluateUselessText;

    @Override
    protected void inflateContentView() {
        // The superclass runs first, so addView below appends the evaluation row after whatever
        // the superclass placed in content.
        super.inflateContentView();
        // attachToRoot is false because the row is added explicitly with content.addView at the
        // end of this method.
        evaluateLayout = LayoutInflater.from(context).inflate(R.layout.ysf_message_item_robot_evaluation, content, false);
        evaluateUseful = evaluateLayout.findViewById(R.id.ysf_robot_evaluate_useful);
        ysfRobotEvaluateUsefulText = (TextView) evaluateLayout.findViewById(R.id.ysf_robot_evaluate_useful_text);
        ysfRobotEvaluateUselessText = (TextView) evaluateLayout.findViewById(R.id.ysf_robot_evaluate_useless_text);
        evaluateUseless = evaluateLayout.findViewById(R.id.ysf_robot_evaluate_useless);
        tvEvaluationContent = (TextView) evaluateLayout.findViewById(R.id.ysf_robot_evaluation_content);
        content.addView(evaluateLayout);
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        final RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        // An evaluation of 0 or less, or an answer from a session that is no longer current, hides
        // the whole row. Listeners are reassigned on each bind because the holder is recycled, and
        // the captured attachment must belong to the message now shown.
        if (attachment.getEvaluation() > 0 && isInSession(attachment)) {
            evaluateLayout.setVisibility(View.VISIBLE);
            evaluateUseful.setSelected(attachment.getEvaluation() == EVALUATE_USEFUL);
            evaluateUseless.setSelected(attachment.getEvaluation() == EVALUATE_USELESS);
            showEvaluationContent(attachment.getEvaluation());

            // With custom UI on, both labels take the company dialog colour with grey 666666 as
            // the second colour. The drawable call gets true for the useful label and false for
            // the useless one.
            if (UIConfigManager.getInstance().isOpenUICustom()) {
                ysfRobotEvaluateUsefulText.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), content.getResources().getColor(R.color.ysf_grey_666666)));
                ysfRobotEvaluateUsefulText.setCompoundDrawables(UIConfigUtil.getRobotAnswerResultOptionBack(context, UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), true), null, null, null);
                ysfRobotEvaluateUselessText.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), content.getResources().getColor(R.color.ysf_grey_666666)));
                ysfRobotEvaluateUselessText.setCompoundDrawables(UIConfigUtil.getRobotAnswerResultOptionBack(context, UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), false), null, null, null);
            }

            evaluateUseful.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the already-selected button does nothing, so the same choice is
                    // not sent twice. The session is checked again at click time because it may
                    // have ended since the bind.
                    if (!evaluateUseful.isSelected()) {
                        if (isInSession(attachment)) {
                            onEvaluateBtnClick(EVALUATE_USEFUL);
                        } else {
                            ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                        }
                    }
                }
            });
            evaluateUseless.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!evaluateUseless.isSelected()) {
                        if (isInSession(attachment)) {
                            onEvaluateBtnClick(EVALUATE_USELESS);
                        } else {
                            ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                        }
                    }
                }
            });
        } else {
            evaluateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getHeaderString() {
        RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        List<RobotQuestion> questionList = attachment.getQuestionList();
        // Example: the label is empty and the list holds exactly one question with answer "Try
        // restarting". The header becomes "Try restarting" and getEntryList returns null, so no
        // list is shown. Otherwise the header is the label if it is non-empty, or null. Both
        // methods must keep this condition identical.
        if (TextUtils.isEmpty(attachment.getAnswerLabel()) && questionList != null && questionList.size() == 1 && !TextUtils.isEmpty(questionList.get(0).answer)) {
            return questionList.get(0).answer;
        } else if (!TextUtils.isEmpty(attachment.getAnswerLabel())) {
            return attachment.getAnswerLabel();
        } else {
            return null;
        }
    }

    @Override
    protected String getFooterString() {
        RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        // The footer is the operator hint as stored, which may be null.
        return attachment.getOperatorHint();
    }

    @Override
    protected List<RobotQuestion> getEntryList() {
        RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        List<RobotQuestion> questionList = attachment.getQuestionList();
        // Same condition as getHeaderString: a lone answered question with no label is shown only
        // as the header, never as a list entry.
        if (TextUtils.isEmpty(attachment.getAnswerLabel()) && questionList != null && questionList.size() == 1 && !TextUtils.isEmpty(questionList.get(0).answer)) {
            return null;
        }
        return questionList;
    }

    @Override
    protected void setItemText(TextView title, RobotQuestion entry) {
        title.setText(entry.question);
    }

    @Override
    protected void onItemClick(RobotQuestion entry) {

        // When the inherited isTmpBtnIsClick() check is false, a toast is shown and nothing is
        // sent.
        if (!isTmpBtnIsClick()) {
            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
            return;
        }
        // 转人工状态下，可以发自定义消息
        if (SessionManager.getInstance().getStaffType(message.getSessionId()) == 1) {
            RobotQuestionAttachment attachment = new RobotQuestionAttachment();
            attachment.setQuestionId(entry.id);
            attachment.setQuestion(entry.question);
            attachment.setQuestionMsgidClient(message.getUuid());
            IMMessage msg = MessageBuilder.createCustomMessage(message.getSessionId(), message.getSessionType(), attachment);
            getAdapter().getEventListener().sendMessage(msg);
        } else {
            // 其他状态下发送文本消息
            IMMessage msg = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), entry.question);
            msg.setStatus(MsgStatusEnum.success);
            getAdapter().getEventListener().sendMessage(msg);
        }
    }

    @Override
    protected boolean isHeaderRichText() {
        // These flags tell the superclass whether to render the header and footer text as rich
        // text.
        return ((RobotAnswerAttachment) message.getAttachment()).isAnswerRichText();
    }

    @Override
    protected boolean isFooterRichText() {
        return ((RobotAnswerAttachment) message.getAttachment()).isHintRichText();
    }

    /**
     * The selection and the reason row are updated at once, before the server replies. Only the
     * callback writes the evaluation to the attachment and saves it.
     */
    private void onEvaluateBtnClick(final int evaluateCode) {
        evaluateUseful.setSelected(evaluateCode == EVALUATE_USEFUL);
        evaluateUseless.setSelected(evaluateCode == EVALUATE_USELESS);

        final RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        // The message is captured because the holder may be rebound to another message before the
        // callback runs. The callback then saves the evaluated message, not whatever the field
        // holds by then.
        final IMMessage evaluatedMessage = message;

        RobotEvaluateAttachment evaluateAttachment = new RobotEvaluateAttachment();
        evaluateAttachment.setMsgIdClient(message.getUuid());
        evaluateAttachment.setEvaluation(evaluateCode);

        SessionHelper.sendCustomNotification(evaluateAttachment, message.getSessionId(), false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {

                        // On success the code is stored. A useful choice also clears any earlier
                        // reason. The second argument to updateIMMessageStatus is false here,
                        // unlike the other saves in this class.
                        if (code == 200) {
                            attachment.setEvaluation(evaluateCode);
                            if (evaluateCode == EVALUATE_USEFUL) {
                                attachment.setEvaluationContent(null);
                            }
                            NIMClient.getService(MsgService.class).updateIMMessageStatus(evaluatedMessage, false);

                            if (evaluateCode == EVALUATE_USEFUL) {
                                // 有用就不弹出是否留言
                                return;
                            }

                            // For a useless choice in a still-current session, there are two
                            // outcomes. If reasons are allowed, the dialog opens. Otherwise an
                            // empty reason notification is sent at once.
                            if (!isInSession(attachment)) {
                                return;
                            }

                            if (attachment.canInputEvaluateReason()) {
                                // The dialog works on the bound message, so it is skipped once the
                                // holder shows another one.
                                if (evaluatedMessage.isTheSame(message)) {
                                    showEvaluationContentDialog();
                                }
                            } else {
                                RobotEvaluateContentAttachment contentAttachment = new RobotEvaluateContentAttachment();
                                contentAttachment.setMsgIdClient(evaluatedMessage.getUuid());
                                contentAttachment.setEvaluationContent("");

                                SessionHelper.sendCustomNotification(contentAttachment, evaluatedMessage.getSessionId(), false);
                            }
                        } else {
                            ToastUtil.showToast(R.string.ysf_network_error);
                        }
                    }
                });

        // Runs synchronously without waiting for the callback. For a useless choice that allows a
        // reason, the reason row appears immediately and the list scrolls to show it.
        showEvaluationContent(evaluateCode);
        if (evaluateCode == EVALUATE_USELESS) {
            // 展示输入框时要滑到底部
            getAdapter().getEventListener().scrollToBottomIfNeed();
        }
    }

    private void showEvaluationContent(int evaluateCode) {
        final RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        // The reason row is shown only for a useless evaluation on an attachment that allows
        // reason input. Example: the content is null, so length() is 0 and the hint shows the
        // evaluation guide. After "too vague" is entered, the hint is cleared.
        if (evaluateCode == EVALUATE_USELESS && attachment.canInputEvaluateReason()) {
            tvEvaluationContent.setVisibility(View.VISIBLE);
            tvEvaluationContent.setText(attachment.getEvaluationContent());
            tvEvaluationContent.setHint(tvEvaluationContent.length() == 0 ? attachment.getEvaluation_guide(context) : null);
            tvEvaluationContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInSession(attachment)) {
                        showEvaluationContentDialog();
                    } else {
                        ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                    }
                }
            });
        } else {
            tvEvaluationContent.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is pre-filled with the stored reason and guide. Its callbacks read the holder's
     * message field when they run.
     */
    private void showEvaluationContentDialog() {
        final RobotAnswerAttachment attachment = (RobotAnswerAttachment) message.getAttachment();
        new InputEvaluationDialog(context).setContent(attachment.getEvaluationContent(), attachment.getEvaluation_guide(context)).setOnCompleteListener(
                new InputEvaluationDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(final String content) {
                        if (isInSession(attachment)) {
                            // The text view is updated before the send result arrives. Only a 200
                            // result stores the reason on the attachment and saves the message.
                            tvEvaluationContent.setText(content);
                            tvEvaluationContent.setHint(tvEvaluationContent.length() == 0 ? attachment.getEvaluation_guide(context) : null);
                            RobotEvaluateContentAttachment contentAttachment = new RobotEvaluateContentAttachment();
                            contentAttachment.setMsgIdClient(message.getUuid());
                            contentAttachment.setEvaluationContent(content);
                            SessionHelper.sendCustomNotification(contentAttachment, message.getSessionId(), false).setCallback(
                                    new RequestCallbackWrapper<Void>() {
                                        @Override
                                        public void onResult(int code, Void result, Throwable exception) {
                                            if (code == 200) {
                                                ToastUtil.showToast("感谢您的反馈");
                                                attachment.setEvaluationContent(content);
                                                NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
                                            } else {
                                                ToastUtil.showToast(R.string.ysf_network_error);
                                            }
                                        }
                                    });
                        } else {
                            ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                        }
                    }

                    @Override
                    public void onCloseDialog() {
                        if (isInSession(attachment)) {
                            // Closing the dialog sends an empty reason without a callback, so the
                            // attachment's stored reason is left unchanged.
                            RobotEvaluateContentAttachment contentAttachment = new RobotEvaluateContentAttachment();
                            contentAttachment.setMsgIdClient(message.getUuid());
                            contentAttachment.setEvaluationContent("");
                            SessionHelper.sendCustomNotification(contentAttachment, message.getSessionId(), false);
                        } else {
                            ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                        }
                    }
                })
                .show();
    }

    /**
     * A session id of 0 never counts as in session. Example: if the attachment has 42 and the
     * account's current session is 42, the result is true. If the current session is 43 and the
     * in-queue robot session is not 42, the result is false.
     */
    private boolean isInSession(RobotAnswerAttachment attachment) {

        if (attachment.getSessionId() == 0) {
            return false;
        }

        String accountId = message.getSessionId();

        return attachment.getSessionId() == SessionManager.getInstance().getSessionId(accountId) || attachment.getSessionId() == SessionManager.getInstance().getInQueueRobotSessionId(accountId);
    }
}
