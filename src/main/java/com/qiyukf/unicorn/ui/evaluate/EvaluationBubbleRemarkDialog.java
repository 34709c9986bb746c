/*
 * Bottom-anchored dialog for typing an evaluation remark, with a live "n/200" character counter, a
 * submit button and a close button. The constructor inflates the layout and wires the views at
 * once, pre-filling the text field with the given remark. A text watcher then updates the counter
 * and enables submit on every edit. Submit hands the current text to the DoneCallback and
 * dismisses. Close cancels the dialog without calling the callback.
 */
package com.qiyukf.unicorn.ui.evaluate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.zentavo.sdk.R;

public class EvaluationBubbleRemarkDialog extends Dialog implements View.OnClickListener {


    private View contentView;
    private ImageView ysfEvaluationBubbleRemarkClose;
    private Button ysfEvaluationBubbleRemarkSubmit;
    private String remark;
    private DoneCallback callback;

    private TextView ysfTvEvaluatorRemarkWordCountBubble;

    public interface DoneCallback {

        /**
         * 点击提交
         */
        void onfillInDone(String remark);

    }

    /**
     * The views are built here rather than in onCreate, so the remark is already filled in before
     * the dialog is shown.
     */
    public EvaluationBubbleRemarkDialog(Context context, String remark) {
        super(context, R.style.ysf_popup_dialog_style);
        this.remark = remark;
        init();
    }

    public void setDoneCallback(final DoneCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the window layout is set here: full width, height wrapping the content, pinned to the
     * bottom edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //设置显示的view尽可能宽
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * With cancelable set to false, the back key does not close the dialog, so the close button
     * and submit are the ways out.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.ysf_dialog_evaluation_bubble_remark, null);
        setContentView(contentView);
        setCancelable(false);

        findView();
        initView();
    }

    private void findView() {
        ysfEvaluationBubbleRemarkClose = contentView.findViewById(R.id.ysf_evaluation_bubble_remark_close);
        ysfTvEvaluatorRemarkWordCountBubble = contentView.findViewById(R.id.ysf_tv_evaluator_remark_word_count_bubble);
        ysfEvaluationBubbleRemarkSubmit = (Button) contentView.findViewById(R.id.ysf_evaluation_bubble_remark_submit);
        ysfEvaluationBubbleRemarkSubmit.setOnClickListener(this);
        ysfEvaluationBubbleRemarkClose.setOnClickListener(this);
        UIConfigManager.getInstance().processStyleColor(ysfEvaluationBubbleRemarkSubmit);

        // The watcher field's initializer runs before the constructor body, so it is already
        // non-null when init reaches this line.
        getYsfEvaluationBubbleEtRemark().addTextChangedListener(watcher);
    }

    /**
     * Submit starts disabled. The counter shows the remark's length, for example "good" gives
     * "4/200", or "0/200" when the remark is null or empty.
     */
    private void initView() {
        setSubmitBtnEnabled(false);
        if (TextUtils.isEmpty(remark)) {
            ysfTvEvaluatorRemarkWordCountBubble.setText("0/200");
        } else {
            ysfTvEvaluatorRemarkWordCountBubble.setText(remark.length() + "/200");
        }
        getYsfEvaluationBubbleEtRemark().setText(remark);
    }

    private EditText getYsfEvaluationBubbleEtRemark() {
        return contentView.findViewById(R.id.ysf_evaluation_bubble_et_remark);
    }

    /**
     * Submit calls callback without a null check, so setDoneCallback must be called before the
     * user can tap it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ysf_evaluation_bubble_remark_submit) {
            callback.onfillInDone(getYsfEvaluationBubbleEtRemark().getText().toString());
            this.dismiss();
        } else if (v.getId() == R.id.ysf_evaluation_bubble_remark_close) {
            this.cancel();
        }
    }

    public void setSubmitBtnEnabled(boolean enabled) {
        if (ysfEvaluationBubbleRemarkSubmit != null) {
            ysfEvaluationBubbleRemarkSubmit.setEnabled(enabled);
        }
    }

    /**
     * Every text change rewrites the counter from the current length and enables submit. Nothing
     * here disables it again, even when the text becomes empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ysfTvEvaluatorRemarkWordCountBubble.setText(s.length() + "/200");
            setSubmitBtnEnabled(true);
        }
    };

}
