/*
 * Tracks whether the satisfaction-evaluation entry for one exchange is disabled, enabled or
 * complete, and shows that state on every registered entry view and icon. Views are registered
 * through addEvaluateView. After that, setEnable or updateState reads the last session's state
 * from EvaluationManager, passes it to the listeners and views, and may start a shake on the first
 * icon. A click goes through onClick, which opens an EvaluationDialog only while the entry is
 * enabled and the evaluation time window is still open. The dialog's submit goes to the evaluation
 * manager, which closes the dialog on success or re-enables submission on failure.
 */
package com.qiyukf.unicorn.ui.evaluate;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.unicorn.Evaluation;
import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;
import com.qiyukf.unicorn.session.EvaluationManager;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.util.KeyboardUtils;
import com.qiyukf.unicorn.util.ViewUtils;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理满意度评价入口的状态、动画和评价对话框
 */
public class Evaluator {

    /**
     * These state values are also passed to the evaluation listeners and used directly as the icon
     * image level, so changing them changes which icon level is shown.
     */
    public static final int STATE_DISABLED = 0;

    public static final int STATE_ENABLED = 1;

    public static final int STATE_COMPLETE = 2;


    private Fragment fragment;

    /**
     * evaluateViewList, ivStarList and evaluatorDoneUrlList are parallel: index i of each belongs
     * to the same registered view. All three are created together on the first registration, so a
     * null evaluateViewList means no view has been registered yet.
     */
    private List<View> evaluateViewList;

    /**
     * Can hold null where a registered view has no icon child; the loops that read it skip such
     * entries.
     */
    private List<ImageView> ivStarList;
    /**
     * Taken from the first registered view and used for the dialog, the toasts and the icon size.
     */
    private Context context;
    private int state = STATE_DISABLED;
    private List<String> evaluatorDoneUrlList;

    /**
     * Key passed to every EvaluationManager lookup and to the submit request; setExchange only
     * affects calls made after it.
     */
    private String exchange;

    /**
     * The dialog that is currently open, or null after a successful submit; animate checks it so
     * the shake does not run behind a showing dialog.
     */
    private EvaluationDialog evaluationDialog;




    /**
     * When false, updateState forces STATE_DISABLED whatever state is stored.
     */
    private boolean enable = false;


    /**
     * @param fragment fragment
     */
    public Evaluator(Fragment fragment,String exchange) {
        this.fragment = fragment;
        this.exchange = exchange;

    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * 添加满意度评价入口视图，点击满意度图标时才展示评价对话框
     *
     * @param view
     * @param url
     */
    public void addEvaluateView(View view, String url) {
        // Null views are ignored so that the three lists stay aligned.
        if (view == null) {
            return;
        }

        if (evaluateViewList == null) {
            ivStarList = new ArrayList<>();
            evaluateViewList = new ArrayList<>();
            evaluatorDoneUrlList = new ArrayList<>();
            context = view.getContext();

        }

        evaluateViewList.add(view);
        evaluatorDoneUrlList.add(url);
        // findViewById returns null if the view lacks the icon id; that null is still added so
        // indices stay aligned with the other lists.
        ivStarList.add((ImageView) view.findViewById(R.id.ysf_action_menu_icon));
    }

    public void onClick() {


        // Nothing is registered yet, so there is no context to build the dialog from.
        if (evaluateViewList == null) {
            return;
        }

        // The keyboard is hidden before the state and time checks, so it closes even when no
        // dialog opens.
        KeyboardUtils.hideKeyboard(fragment);
        evaluationDialog();

    }

    /**
     * 设置是否允许评价，并刷新评价状态
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        updateState();
    }

    /**
     * 根据上次会话的评价状态刷新入口状态
     */
    public void updateState(){

        if (enable) {
            state = EvaluationManager.getLastSessionEvaluateState(exchange);
        } else {
            state = STATE_DISABLED;
        }

        // Views and listeners are refreshed before any animation, so the icon already shows the
        // new state level when it shakes.
        updateViewState();

        // The shake plays only when the stored count for this exchange is exactly 4; animate then
        // stores -1, so later refreshes do not replay it.
        boolean hasAnimate = EvaluationManager.getLastSessionCount(exchange) == 4;
        if (enable && hasAnimate) {
            animate();
        }

    }


    /**
     * 播放满意度图标的摇晃动画
     */
    public void animate() {
        if (evaluateViewList == null) {
            return;
        }


        // Only an enabled entry with no visible dialog shakes, and the count reset happens inside
        // this branch, so a blocked call leaves the count at 4 for a later refresh.
        if (state == STATE_ENABLED && (evaluationDialog == null || !evaluationDialog.isShowing())) {
            EvaluationManager.saveLastSessionCount(exchange,-1);

            // Rotates from 0 to -8 degrees about the icon centre; CycleInterpolator(3) makes each
            // 400 ms run swing back and forth three times, the run starts after an 800 ms offset,
            // and repeatCount 4 gives five runs in total.
            Animation animation = new RotateAnimation(0, -8, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new CycleInterpolator(3));

            animation.setDuration(400);
            animation.setStartOffset(800);
            animation.setRepeatCount(4);
            //只对第一个图标播放动画
            if (ivStarList != null){
                // ivStarList is non-empty here because evaluateViewList is non-null only after a
                // view has been added.
                if (ivStarList.get(0) != null)
                    ivStarList.get(0).startAnimation(animation);
            }
        }

    }

    //region Evaluate View

    private void evaluationDialog() {
        // Disabled and completed entries open nothing.
        if (state != STATE_ENABLED) {
            return;
        }

        //检查会话评价是否过期（时间戳单位都是毫秒）
        EvaluationConfig config = SessionManager.getInstance().getEvaluationManager().getEvaluationConfig(exchange);
        long endTimeStamp = UnicornPreferences.getMultiEvaluationTime(String.valueOf(EvaluationManager.getLastSessionId(exchange)));
        // Evaluation is allowed when no end time was stored (0), or while the current time is
        // within the configured timeout in minutes after the session end. For example, a timeout
        // of 30 allows 1,800,000 ms after endTimeStamp. If an end time is stored but there is no
        // config, the evaluation counts as expired.
        if ((config != null && System.currentTimeMillis() <= config.getEvaluationTimeout() * 60L * 1000L + endTimeStamp)
                || endTimeStamp == 0L) {
            //有效
            if (ivStarList != null)
                if (ivStarList.get(0) != null)
                ivStarList.get(0).clearAnimation();

        } else {
            //已过期，不可进行评价
            ToastUtil.showToast(R.string.ysf_evaluation_time_out);
            return;
        }


        // A new dialog is built on every open, and setCanceledOnTouchOutside(false) stops a touch
        // outside it from cancelling the dialog.
        evaluationDialog = new EvaluationDialog(context,exchange);
        evaluationDialog.setCanceledOnTouchOutside(false);
        evaluationDialog.setOnEvaluationDialogListener(new EvaluationDialog.OnEvaluationDialogListener() {
            @Override
            public void onSubmit(int score,List<String> tags, String remarks,String label,int resolved) {
                onSubmitEvaluation(score,tags, remarks,label,resolved);
            }
        });
        evaluationDialog.show();

    }

    private void onSubmitEvaluation(int score,List<String> tags, String remarks, String label,int resolved) {

        // The submit button is disabled and the dialog marked as submitting before the request, so
        // a second tap cannot send another request while the first is pending.
        evaluationDialog.setSubmitBtnEnabled(false);
        evaluationDialog.setIsSubmitting(true);

        SessionManager.getInstance().getEvaluationManager().doEvaluate(exchange,score,remarks,tags,label,resolved,new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String result, Throwable exception) {
                // Code 200 closes the dialog and clears the field, which lets animate run again.
                // Any other code re-enables submission and shows a toast only if the dialog is
                // still showing.
                if (code == 200 && evaluationDialog != null) {
                    evaluationDialog.cancel();
                    evaluationDialog = null;
                }
                else if (code != 200 && evaluationDialog!= null && evaluationDialog.isShowing()) {
                    evaluationDialog.setSubmitBtnEnabled(true);
                    evaluationDialog.setIsSubmitting(false);
                    ToastUtil.showToast(context.getString(R.string.ysf_network_error));
                }
            }
        });


    }

    private void updateViewState() {
        // Both listener registries are notified on every refresh, even when no views are
        // registered.
        if (Evaluation.getInstance().getOnEvaluationEventListener() != null) {
            Evaluation.getInstance().getOnEvaluationEventListener().onEvaluationStateChange(state);
        }

        if (EvaluationApi.getInstance().getOnEvaluationEventListener() != null) {
            EvaluationApi.getInstance().getOnEvaluationEventListener().onEvaluationStateChange(state);
        }

        if (evaluateViewList == null) {
            return;
        }

        for (View tmpView : evaluateViewList) {
            // ENABLED and COMPLETE both leave the view enabled; only DISABLED turns it off.
            boolean isEnable = state != STATE_DISABLED;
            ViewUtils.setEnabled(tmpView, isEnable);

        }

        if (ivStarList == null)
            return;
        if (evaluateViewList == null)
            return;

        for (int i = 0; i < ivStarList.size(); i++){
            ImageView tmpImg = ivStarList.get(i);
            if (tmpImg == null)
                continue;
            // A completed entry with a done URL loads that remote image at the title bar icon
            // size. Every other case sets the image level to the state value, 0, 1 or 2.
            if (state == STATE_COMPLETE && !TextUtils.isEmpty(evaluatorDoneUrlList.get(i)) && context !=null){
                int iconSize = (int) context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size);
                ImageLoaderKit.displayImage(evaluatorDoneUrlList.get(i), tmpImg, iconSize,iconSize);
            } else {
                tmpImg.setImageLevel(state);

            }
        }


        // Stops a running shake once evaluation becomes disabled; get(0) works here because
        // ivStarList is non-empty whenever views exist.
        if (state == STATE_DISABLED && ivStarList.get(0) != null)
            ivStarList.get(0).clearAnimation();

    }

    //endregion



}
