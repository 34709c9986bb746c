/*
 * Binds an evaluation prompt message. Its display text is shown as HTML in the title, and the
 * shared button becomes an evaluate, evaluate-again or already-evaluated control, depending on the
 * attachment's state. A click opens an evaluation flow unless the session's evaluation window has
 * expired. The click goes to the first registered listener, or to the built-in dialog when none is
 * registered. generateEntry packages the attachment's configuration for the public API listener.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.unicorn.Evaluation;
import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.model.CompanySettingResponse;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.qiyukf.unicorn.util.HtmlEx;
import com.zentavo.sdk.R;

public class MsgViewHolderEventEvaluator extends MsgViewHolderEventBase {

    private EvaluationAttachment evaluationAttachment;

    public MsgViewHolderEventEvaluator() {
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();

        evaluationAttachment = (EvaluationAttachment) message.getAttachment();
        final EvaluationConfig evaluationConfig = evaluationAttachment.getEvaluationConfig();

        int maxWidth = (int) context.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);

        HtmlEx.displayHtmlText(ysfTvMsgEventBaseTitle, evaluationAttachment.getDisplayText(context).toString(), maxWidth, message.getSessionId());

        // Both views are made visible first because only the evaluated, single-evaluation branch
        // below hides them, so every bind starts from the same state.
        ysfBtnMsgEventBase.setVisibility(View.VISIBLE);
        ysfDividerEvaluationEventLine.setVisibility(View.VISIBLE);

        // Label and style follow a priority order: an evaluated message beats a prior evaluation
        // count, which beats a first evaluation. An evaluated message that allows multiple
        // evaluations keeps its button visible.
        if (evaluationAttachment.isEvaluated()) {
            if (!evaluationAttachment.isOpenMultiEvaluator()) {
                ysfBtnMsgEventBase.setVisibility(View.GONE);
                ysfDividerEvaluationEventLine.setVisibility(View.GONE);
            }
            ysfBtnMsgEventBase.setText("修改评价");
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            ysfBtnMsgEventBase.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else if (evaluationAttachment.getEvaluationTimes() > 0) {
            ysfBtnMsgEventBase.setText("再次评价");
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            ysfBtnMsgEventBase.setBackgroundResource(R.drawable.ysf_holder_event_btn_bg);
        } else {
            // A first-time evaluation uses the company dialog color when UI customization is on,
            // and the default first-evaluation background otherwise.
            if(UIConfigManager.getInstance().isOpenUICustom()){
                CompanySettingResponse companySettingResponse = UIConfigManager.getInstance().getCompanySettingResponse();
                ysfBtnMsgEventBase.setBackgroundDrawable(UIConfigUtil.getThemeBtnBack(companySettingResponse.getDialogColor()));
            }else{
                ysfBtnMsgEventBase.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
            }
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_white));
            ysfBtnMsgEventBase.setText("立即评价");
        }

        // A clicked evaluator overrides whichever label was chosen above and disables the button.
        // The enabled state is set in both cases so it does not carry over from an earlier bind.
        if (evaluationAttachment.isClickEvaluator()) {
            ysfBtnMsgEventBase.setEnabled(false);
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            ysfBtnMsgEventBase.setText("已评价");
        } else {
            ysfBtnMsgEventBase.setEnabled(true);
        }

        // The start time is read once at bind time and captured by the click listener. A value of
        // 0 skips the timeout check entirely.
        final long expiredTime = UnicornPreferences.getMultiEvaluationTime(String.valueOf(evaluationAttachment.getSessionId()));

        ysfBtnMsgEventBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeout is in minutes. With a start time T and a timeout of 30, any click at
                // or after T + 1,800,000 ms only shows the time-out toast.
                if (expiredTime != 0 && (System.currentTimeMillis() >= expiredTime + evaluationConfig.getEvaluationTimeout() * 60L * 1000L)) {
                    ToastUtil.showToast(R.string.ysf_evaluation_time_out);
                } else {
                    // Evaluation 的监听器
                    if (Evaluation.getInstance().getOnEvaluationEventListener() != null) {
                        // Only one handler runs. The Evaluation listener receives the raw message,
                        // the EvaluationApi listener gets a built entry plus the context, and the
                        // built-in dialog is the fallback.
                        Evaluation.getInstance().getOnEvaluationEventListener().onEvaluationMessageClick(message);
                        // EvaluationApi 的监听器
                    } else if (EvaluationApi.getInstance().getOnEvaluationEventListener() != null) {
                        EvaluationApi.getInstance().getOnEvaluationEventListener().onEvaluationMessageClick(generateEntry(evaluationAttachment), context);
                        // 自带的评价弹窗
                    } else {
                        SessionManager.getInstance().getEvaluationManager().showEvaluationDialog(context, message);
                    }
                }
            }
        });
    }

    private EvaluationOpenEntry generateEntry(EvaluationAttachment attachment) {
        EvaluationOpenEntry entry = new EvaluationOpenEntry();
        entry.setEvaluationEntryList(attachment.getEvaluationConfig().getEvaluationEntryList());
        // exchange takes the message's session id, while sessionId below takes the attachment's
        // own session id.
        entry.setExchange(message.getSessionId());
        // lastRemark and lastSource carry the attachment's existing remarks and evaluation value.
        entry.setLastRemark(attachment.getRemarks());
        entry.setLastSource(attachment.getEvaluation());
        entry.setSessionId(attachment.getSessionId());
        entry.setTitle(attachment.getEvaluationConfig().getTitle());
        entry.setType(attachment.getEvaluationConfig().getType());
        entry.setResolvedEnabled(attachment.getEvaluationConfig().getResolvedEnabled());
        entry.setResolvedRequired(attachment.getEvaluationConfig().getResolvedRequired());
        return entry;
    }
}
