/*
 * Shows a bottom-anchored satisfaction dialog where the user picks a score icon, optional tags for
 * that score, a remark and a solved/unsolved answer, then hands them to
 * OnEvaluationDialogListener. The constructor loads an EvaluationConfig (from the attachment when
 * it carries entries, else from the session's evaluation manager), creates one tag-selection set
 * per entry, inflates the layout, binds views and builds the icon row. When an earlier attachment
 * is given, its score, tags, remark and resolve state are restored. For star types, icon positions
 * and config entry indexes run in opposite directions, and processSelectPostion converts between
 * them. Showing registers this dialog with the evaluation manager and cancelling clears it.
 */
package com.qiyukf.unicorn.ui.evaluate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOptionEntry;
import com.qiyukf.unicorn.model.CompanySettingResponse;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.qiyukf.unicorn.util.KeyboardUtils;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;
import com.qiyukf.unicorn.widget.flowlayout.FlowLayout;
import com.qiyukf.unicorn.widget.flowlayout.TagAdapter;
import com.qiyukf.unicorn.widget.flowlayout.TagFlowLayout;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Back press and outside touches cannot close it because init calls setCancelable(false); only the
 * close icon path calls cancel().
 */
public class EvaluationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnCancelListener {

    /**
     * value and label are the chosen entry's value and name, remarks is the trimmed remark,
     * and resolveState is 0, 1 or 2 as set on submit.
     */
    public interface OnEvaluationDialogListener {
        /**
         * tags follow the iteration order of a HashSet, which is unspecified, so they may not
         * match the order shown on screen.
         */
        void onSubmit(int value, List<String> tags, String remarks, String label, int resolveState);
    }

    /**
     * Marks that no choice exists; used for selectStar and for the restored icon position in
     * initView.
     */
    private static final int SELECTED_NONE = -1;


    /**
     * Context given at construction; used to create icon views and to read strings, colours and
     * the input method service.
     */
    private Context context;

    /**
     * Root of the inflated layout; it is hidden while the discard confirmation is up and shown
     * again if the user answers no.
     */
    private View contentView;

    /**
     * Holds the tag layout; onStarSelect resets its height from the chosen entry's tag count.
     */
    private ScrollView scrollView;

    private ImageView ivClose;

    private TagFlowLayout tagLayout;

    private EditText etRemark;

    private Button btnSubmit;

    /**
     * Row of score icons built in initView; child i is icon position i, which for star types is
     * not entry index i.
     */
    private LinearLayout evaluationGroup;

    /**
     * Index into the config's entry list of the chosen score, already converted from icon
     * position, or SELECTED_NONE before any choice. The tag adapter and tag click listener use it
     * to pick the selection set.
     */
    private int selectStar = SELECTED_NONE;

    /**
     * Backing list handed to tagAdapter. onStarSelect clears and refills it in place, so
     * reassigning it would leave the adapter on the old list.
     */
    private List<String> currTagList = new ArrayList<String>();

    private OnEvaluationDialogListener mEvaluationDialogListener;

    /**
     * One set of chosen tag positions per config entry, indexed by entry index. Tags picked under
     * one score survive switching to another score and back, and submit reads only the current
     * score's set.
     */
    private Set<Integer>[] selectTagPosition;

    private EvaluationConfig config;

    /**
     * Shown only when the chosen entry has more than 8 tags.
     */
    private View ysfViewEvaluatorShadow;

    private LinearLayout ysfLlEvaluationDialogRemarkParent, ysfLlEvaluatorDialogSolveParent;

    private ScrollView ysfSlEvaluatorDialogParent;

    private TextView ysfTvEvaluatorUnsolve, ysfTvEvaluatorSolve, ysfTvEvaluatorSelectScore, ysfTvEvaluatorRemarkWordCount;

    /**
     * Key given to the evaluation manager to fetch a local config; only the first constructor sets
     * it.
     */
    private String exchange;

    /**
     * Earlier evaluation whose score, tags, remark and resolve state are prefilled; it is null
     * with the exchange constructor.
     */
    private EvaluationAttachment attachment;

    /**
     * Copy of the attachment's evaluation value, taken at construction.
     */
    private int lastSource;

    /**
     * Copy of the attachment's remarks, taken at construction.
     */
    private String lastRemark;

    /**
     * With no attachment, init always takes the config from the evaluation manager using this
     * exchange.
     */
    public EvaluationDialog(Context context, String exchange) {
        super(context, R.style.ysf_popup_dialog_style);
        this.context = context;
        this.exchange = exchange;
        init();
    }

    /**
     * attach must be non-null because its remarks and evaluation are read before init. exchange
     * stays null here, so the fallback lookup in init passes null.
     */
    public EvaluationDialog(Context context, EvaluationAttachment attach){
        super(context, R.style.ysf_popup_dialog_style);
        this.context = context;
        this.attachment = attach;
        this.lastRemark = attachment.getRemarks();
        this.lastSource = attach.getEvaluation();
        init();
    }

    /**
     * Runs on first show, after the constructor has built the content. It stretches the window to
     * full width, keeps content height and pins it to the bottom.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    /**
     * Keeps the evaluation manager pointing at this dialog while it is visible. A plain dismiss()
     * does not reach onCancel, so only cancel() clears that reference.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        SessionManager.getInstance().getEvaluationManager().setEvaluationDialog(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SessionManager.getInstance().getEvaluationManager().setEvaluationDialog(null);
    }

    /**
     * Called from both constructors after every field initializer has run, so tagAdapter,
     * tagClickListener, watcher and onTouchListener already exist when findView wires them.
     */
    private void init() {

        if(this.attachment != null) {
            this.config = this.attachment.getEvaluationConfig();
        }

        // An attachment config without an entry list counts as missing. The config taken from the
        // manager must have a non-null entry list, since its size is read next.
        if (config == null || config.getEvaluationEntryList() == null) {
            // 评价配置为空的情况下，从本地获取
            config = SessionManager.getInstance().getEvaluationManager().getEvaluationConfig(exchange);
        }

        // One HashSet per entry, so tag selections can be looked up by entry index.
        selectTagPosition = new Set[config.getEvaluationEntryList().size()];
        for (int i = 0; i < selectTagPosition.length; i++) {
            selectTagPosition[i] = new HashSet<Integer>();
        }
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_evaluation, null);
        setContentView(contentView);
        setCancelable(false);

        setOnShowListener(this);
        setOnCancelListener(this);

        findView();
        initView();
    }

    /**
     * Looks up the views and attaches the listeners, then styles the submit and resolve buttons
     * from the company dialog colour or with the default submit background.
     */
    private void findView() {
        ivClose = (ImageView) contentView.findViewById(R.id.ysf_evaluation_dialog_close);
        scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
        tagLayout = (TagFlowLayout) contentView.findViewById(R.id.ysf_evaluation_tag_layout);
        etRemark = (EditText) contentView.findViewById(R.id.ysf_evaluation_dialog_et_remark);
        btnSubmit = (Button) contentView.findViewById(R.id.ysf_btn_submit);
        ysfSlEvaluatorDialogParent = contentView.findViewById(R.id.ysf_sl_evaluator_dialog_parent);
        ysfTvEvaluatorSelectScore = contentView.findViewById(R.id.ysf_tv_evaluator_select_score);
        evaluationGroup = contentView.findViewById(R.id.ysf_evaluation_dialog_radio_group);
        ysfTvEvaluatorSolve = contentView.findViewById(R.id.ysf_tv_evaluator_solve);
        ysfTvEvaluatorUnsolve = contentView.findViewById(R.id.ysf_tv_evaluator_unsolve);
        ysfTvEvaluatorRemarkWordCount = contentView.findViewById(R.id.ysf_tv_evaluator_remark_word_count);
        ysfLlEvaluationDialogRemarkParent = contentView.findViewById(R.id.ysf_ll_evaluation_dialog_remark_parent);
        ysfLlEvaluatorDialogSolveParent = contentView.findViewById(R.id.ysf_ll_evaluator_dialog_solve_parent);
        ysfViewEvaluatorShadow = contentView.findViewById(R.id.ysf_view_evaluator_shadow);

        ivClose.setOnClickListener(this);
        etRemark.setOnTouchListener(onTouchListener);
        btnSubmit.setOnClickListener(this);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(tagClickListener);
        etRemark.addTextChangedListener(watcher);
        ysfTvEvaluatorSolve.setOnClickListener(this);
        ysfTvEvaluatorUnsolve.setOnClickListener(this);

        // With custom UI on, the submit, solve and unsolve backgrounds and the solve/unsolve text
        // colours are built from the company dialog colour, with a grey as the second colour.
        if (UIConfigManager.getInstance().isOpenUICustom()) {
            CompanySettingResponse companySettingResponse = UIConfigManager.getInstance().getCompanySettingResponse();
            btnSubmit.setBackgroundDrawable(UIConfigUtil.getThemeBtnBack(companySettingResponse.getDialogColor()));

            ysfTvEvaluatorSolve.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(),context.getResources().getColor(R.color.ysf_grey_999999)));
            ysfTvEvaluatorUnsolve.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(),context.getResources().getColor(R.color.ysf_grey_999999)));

            ysfTvEvaluatorSolve.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorResolueBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
            ysfTvEvaluatorUnsolve.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorResolueBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
        } else {
            btnSubmit.setBackgroundResource(R.drawable.ysf_evaluation_dialog_btn_submit_bg_selector);
        }

        UIConfigManager.getInstance().processStyleColor(btnSubmit);
    }

    /**
     * Builds one icon per score in left-to-right icon order. It then restores or defaults the
     * selection, and restores the resolve state, the remark and the tags.
     */
    private void initView() {
        int type = config.getType();
        List<EvaluationOptionEntry> evaluationEntryList = config.getEvaluationEntryList();
        List<EvaluationItemInfo> items = new ArrayList<>();
        int defaultPosition = 4;
        // Type 2 gives a two-icon up-hand/down-hand row, types 3 and 4 give that many stars, and
        // any other type gives five stars. The entry list must hold at least that many entries or
        // get() throws.
        if (type == 2) {
            items.add(new EvaluationItemInfo(evaluationEntryList.get(0).getName(), R.drawable.ysf_back_evaluator_sorce_up_hand));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(1).getName(), R.drawable.ysf_back_evaluator_score_down_hand));
        } else if (type == 3) {
            items.add(new EvaluationItemInfo(evaluationEntryList.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(2).getName(), R.drawable.ysf_back_evaluator_star));
        } else if (type == 4) {
            items.add(new EvaluationItemInfo(evaluationEntryList.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(2).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(3).getName(), R.drawable.ysf_back_evaluator_star));
        } else {
            items.add(new EvaluationItemInfo(evaluationEntryList.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(2).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(3).getName(), R.drawable.ysf_back_evaluator_star));
            items.add(new EvaluationItemInfo(evaluationEntryList.get(4).getName(), R.drawable.ysf_back_evaluator_star));
        }

        int position = SELECTED_NONE;
        for (EvaluationItemInfo evaluationItemInfo : items) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(evaluationItemInfo.getImage());
            // index is the icon's position in items; onStarSelect converts it to an entry index.
            final int index = items.indexOf(evaluationItemInfo);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarSelect(index);
                    setSubmitBtnEnabled(true);
                }
            });
            // Each icon is a 40dp square with 9dp side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp2px(40), ScreenUtils.dp2px(40));
            params.setMargins(ScreenUtils.dp2px(9), 0, ScreenUtils.dp2px(9), 0);
            evaluationGroup.addView(imageView, params);

            // An evaluation of 0 means there is no earlier score to restore.
            if(attachment != null && attachment.getEvaluation() != 0){

                // Compares against the entry at the same index as the icon, then maps that index
                // through processSelectPostion. Because the mapping is its own inverse, this
                // yields the icon position of the matching entry. Example, type 3: a match on
                // entry 0 gives position 2, and onStarSelect(2) selects entry 0 with all three
                // stars lit.
                if(attachment.getEvaluation() == evaluationEntryList.get(index).getValue()){

                    position = processSelectPostion(index);
                }
            }
        }

        if(position != SELECTED_NONE) {
            onStarSelect(position);
        } else {

            // Without a restored score, defaultSatisfied == 1 picks the icon that maps to entry 0.
            // That is position 0 for type 2 and the rightmost star (2, 3 or 4) for star types;
            // other types keep 4, the rightmost of their five stars. Any other value leaves
            // nothing selected.
            if (config.getDefaultSatisfied() == 1) {
                if (config.getType() == 2) {
                    defaultPosition = 0;
                } else if (config.getType() == 3) {
                    defaultPosition = 2;
                } else if (config.getType() == 4) {
                    defaultPosition = 3;
                } else if (config.getType() == 5) {
                    defaultPosition = 4;
                }

                // 默认选择
                onStarSelect(defaultPosition);
            }
        }

        // Here visibility depends only on resolvedEnabled; onStarSelect shows the section again
        // when it is enabled.
        if (config.getResolvedEnabled() == 1) {
            ysfLlEvaluatorDialogSolveParent.setVisibility(View.VISIBLE);
        } else {
            ysfLlEvaluatorDialogSolveParent.setVisibility(View.GONE);
        }

        // A stored value of 1 restores solved and 2 restores unsolved; anything else leaves both
        // clear.
        if(attachment != null && attachment.getEvaluation_resolved() == 1){

            ysfTvEvaluatorSolve.setSelected(true);
            ysfTvEvaluatorUnsolve.setSelected(false);
        } else if(attachment != null && attachment.getEvaluation_resolved() == 2){
            ysfTvEvaluatorUnsolve.setSelected(true);
            ysfTvEvaluatorSolve.setSelected(false);
        } else {
            ysfTvEvaluatorSolve.setSelected(false);
            ysfTvEvaluatorUnsolve.setSelected(false);
        }

        // Sets the starting counter; the text watcher keeps it current after edits, including the
        // setText below.
        if(attachment == null || TextUtils.isEmpty(attachment.getRemarks())){

            ysfTvEvaluatorRemarkWordCount.setText("0/200");
        } else {

            ysfTvEvaluatorRemarkWordCount.setText(attachment.getRemarks().length() + "/200");
        }

        // Without an attachment there is nothing more to restore.
        if(attachment == null){
            return;
        }

        // setText fires the watcher, which rewrites the counter and, if a score is selected,
        // enables submit.
        if(!TextUtils.isEmpty(attachment.getRemarks()) || attachment.getEvaluation() != 0){

            if (!TextUtils.isEmpty(attachment.getRemarks())) {
                etRemark.setText(attachment.getRemarks());
            }
        }

        // 标签

        if(position == SELECTED_NONE){
            // Tags are restored only when the earlier score matched an entry.
            return;
        }

        List<String> tags = attachment.getTagList();
        // processSelectPostion turns the icon position back into the entry index.
        EvaluationOptionEntry evaluationOptionEntry = config.getEvaluationEntryList().get(processSelectPostion(position));
        if(tags == null){
            return;
        }
        // Earlier tags missing from this entry's tag list are dropped; matching ones are stored by
        // their index in that list.
        for (String currentTag : tags) {

            if (evaluationOptionEntry.getTagList().contains(currentTag)) {

                selectTagPosition[processSelectPostion(position)].add(evaluationOptionEntry.getTagList().indexOf(currentTag));
            }
        }

        // onStarSelect rendered the tags before these positions were added, so the tags are
        // redrawn to show as selected.
        tagAdapter.notifyDataChanged();
    }

    public void setOnEvaluationDialogListener(OnEvaluationDialogListener listener) {
        this.mEvaluationDialogListener = listener;
    }

    /**
     * Hides the keyboard first on every click, then dispatches on the clicked view.
     */
    @Override
    public void onClick(View v) {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        if (v == ivClose) {
            // An empty remark closes at once. Otherwise the content is hidden and a yes/no dialog
            // asks before the typed remark is lost, worded for repeated evaluation when the config
            // enables it.
            if (etRemark.length() == 0) {
                this.cancel();
            } else {
                contentView.setVisibility(View.GONE);
                String message = config.isEnableEvaluationMuttimes() ? context.getString(R.string.ysf_evaluation_dialog_message_multi) : context.getString(R.string.ysf_evaluation_dialog_message);
                UnicornDialog.showDoubleBtnDialog(context, null, message, context.getString(R.string.ysf_yes), context.getString(R.string.ysf_no), false, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int index) {
                        // Button index 0 (yes) cancels this dialog; any other choice brings the
                        // content back.
                        if (index == 0) {
                            EvaluationDialog.this.cancel();
                        } else {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.ysf_btn_submit) {
            // Submitting needs a listener and a chosen score; without both, the click does
            // nothing.
            if (mEvaluationDialogListener != null && selectStar != SELECTED_NONE) {

                if (!resolveIsNeed()) return;
                EvaluationOptionEntry evaluationOptionEntry = config.getEvaluationEntryList().get(selectStar);
                int score = evaluationOptionEntry.getValue();
                String scoreLabel = evaluationOptionEntry.getName();

                // Tags come from the current entry's set and are looked up by position in that
                // entry's tag list.
                Set<Integer> selectedPosition = selectTagPosition[selectStar];
                List<String> currentTagList = new ArrayList<>(selectedPosition.size());

                for (Integer position : selectedPosition) {
                    currentTagList.add(evaluationOptionEntry.getTagList().get(position));
                }

                // 0 means neither answer is selected. The solve and unsolve handlers clear each
                // other, so at most one of the two checks below sets a value.
                int resolved = 0;

                if(ysfTvEvaluatorSolve.isSelected()) {

                    // 已解决
                    resolved = 1;
                }

                if(ysfTvEvaluatorUnsolve.isSelected()) {

                    // 未解决
                    resolved = 2;
                }

                String remark = etRemark.getText().toString().trim();


                // Required tags and required remark are checked per entry. Each failure shows a
                // long toast and returns without calling the listener.
                if (evaluationOptionEntry.getTagRequired() == 1) {
                    if (currentTagList.size() == 0) {
                        ToastUtil.showLongToast(R.string.ysf_evaluation_empty_label);
                        return;
                    }
                }

                if (evaluationOptionEntry.getCommentRequired() == 1) {
                    if (TextUtils.isEmpty(remark)) {
                        ToastUtil.showLongToast(R.string.ysf_evaluation_empty_remark);
                        return;
                    }
                }

                // This method does not dismiss the dialog; setIsSubmitting and setSubmitBtnEnabled
                // let callers reflect progress meanwhile.
                mEvaluationDialogListener.onSubmit(score, currentTagList, remark, scoreLabel, resolved);
            }
        } else if (v.getId() == R.id.ysf_tv_evaluator_unsolve) {

            // Tapping toggles unsolve and always clears solve, so at most one answer stays
            // selected.
            if (ysfTvEvaluatorUnsolve.isSelected()) {

                ysfTvEvaluatorUnsolve.setSelected(false);
            } else {

                ysfTvEvaluatorUnsolve.setSelected(true);
            }

            ysfTvEvaluatorSolve.setSelected(false);
            setSubmitBtnEnabled(true);
        } else if (v.getId() == R.id.ysf_tv_evaluator_solve) {

            // Mirror of the unsolve case: toggles solve and always clears unsolve.
            if (ysfTvEvaluatorSolve.isSelected()) {

                ysfTvEvaluatorSolve.setSelected(false);
            } else {

                ysfTvEvaluatorSolve.setSelected(true);
            }

            ysfTvEvaluatorUnsolve.setSelected(false);
            setSubmitBtnEnabled(true);
        }
    }

    /**
     * Returns false, after a toast, only when the resolve question is enabled and required and
     * neither answer is picked. A resolvedEnabled or resolvedRequired of 0 lets submit continue.
     */
    private boolean resolveIsNeed(){
        int resolve_state = config.getResolvedEnabled();

        if (resolve_state == 0) {

            return true;
        } else if (config.getResolvedRequired() == 0) {

            return true;
        } else if (!ysfTvEvaluatorSolve.isSelected() && !ysfTvEvaluatorUnsolve.isSelected()) {

            ToastUtil.showToast("请选择本次问题是否解决");
            return false;
        }

        return true;
    }

    /**
     * Null-guarded because btnSubmit is only assigned in findView.
     */
    public void setSubmitBtnEnabled(boolean enabled) {
        if (btnSubmit != null) {
            btnSubmit.setEnabled(enabled);
        }
    }

    /**
     * Switches the submit label between its submitting and normal text; the enabled state is left
     * as is.
     */
    public void setIsSubmitting(boolean isSubmitting) {
        if (btnSubmit != null) {
            btnSubmit.setText(isSubmitting ? R.string.ysf_evaluation_btn_submitting : R.string.ysf_evaluation_btn_submit);
        }
    }


    /**
     * Takes an icon position and stores the matching entry index in selectStar. It then highlights
     * icons, swaps in that entry's tags, and shows the remark section and, when enabled, the
     * resolve section.
     */
    private void onStarSelect(int position) {
        selectStar = processSelectPostion(position);
        setSubmitBtnEnabled(true);
        for (int i = 0; i < evaluationGroup.getChildCount(); i++) {
            if (config.getType() == 2) {
                // Type 2 lights only the tapped icon.
                evaluationGroup.getChildAt(i).setSelected(i == position);
            } else {
                // Star types light every icon up to and including the tapped one; for example,
                // position 2 of 5 lights icons 0 to 2.
                evaluationGroup.getChildAt(i).setSelected(i <= position);
            }
        }

        // The entry's tag list must be non-null, since its size is read below.
        List<String> currentTagList = config.getEvaluationEntryList().get(selectStar).getTagList();
        currTagList.clear();

        ysfViewEvaluatorShadow.setVisibility(View.GONE);


        // Height grows 38dp per further pair of tags: 1-2 tags give 41dp, 3-4 give 79dp, 5-6 give
        // 117dp, and 7 or more give 155dp. With 0 tags the view collapses to 0. Above 8 tags the
        // height stays at 155dp and the shadow is shown as well.
        if (currentTagList.size() > 8) {

            ysfViewEvaluatorShadow.setVisibility(View.VISIBLE);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(155)));
        } else if (currentTagList.size() > 6) {

            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(155)));
        } else if (currentTagList.size() > 4) {

            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(117)));
        } else if (currentTagList.size() > 2) {

            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(79)));
        } else if (currentTagList.size() > 0) {

            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(41)));
        } else {

            scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        // Refilled in place because tagAdapter holds this same list.
        currTagList.addAll(currentTagList);
        tagAdapter.notifyDataChanged();
        ysfTvEvaluatorSelectScore.setText(config.getEvaluationEntryList().get(selectStar).getName());
        ysfLlEvaluationDialogRemarkParent.setVisibility(View.VISIBLE);
        if (config.getResolvedEnabled() == 1) {
            ysfLlEvaluatorDialogSolveParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts between icon position and entry index. For star types the entry list runs right to
     * left, so entry = (icon count - 1) - position; for example, type 4 position 1 gives entry 2.
     * Type 2 keeps the index unchanged. The mapping is its own inverse, and unknown types use the
     * five-star formula to match their five icons.
     */
    private int processSelectPostion(int position) {
        int entryIndex;
        if (config.getType() == 2) {
            entryIndex = position;
        } else {
            if (config.getType() == 3) {
                entryIndex = 2 - position;
            } else if (config.getType() == 4) {
                entryIndex = 3 - position;
            } else if (config.getType() == 5) {
                entryIndex = 4 - position;
            } else {
                entryIndex = 4 - position;
            }
        }
        return entryIndex;
    }


    /**
     * Renders currTagList, taking each tag's selected state from the current entry's set.
     * currTagList only gains items in onStarSelect after selectStar is set, so selectStar is a
     * valid index whenever there is a tag to render.
     */
    private TagAdapter<String> tagAdapter = new TagAdapter<String>(currTagList) {

        @Override
        public View getView(FlowLayout parent, int position, String tag) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_evaluation_tag_item,
                    parent, false);
            TextView tv = (TextView) view.findViewById(R.id.ysf_tag_text);
            tv.setText(tag);
            tv.setSelected(selectTagPosition[selectStar].contains(position));

            // With custom UI on, tag text colour and border come from the company dialog colour.
            if (UIConfigManager.getInstance().isOpenUICustom()) {
                tv.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), context.getResources().getColor(R.color.ysf_grey_999999)));
                tv.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorTagBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
            }
            return view;
        }
    };

    /**
     * Toggles the tag's view state and the current entry's set together so the two agree, then
     * re-enables submit.
     */
    private TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            TextView tagView = (TextView) view.findViewById(R.id.ysf_tag_text);
            if (!tagView.isSelected()) {
                tagView.setSelected(true);
                selectTagPosition[selectStar].add(position);
            } else {
                tagView.setSelected(false);
                // Set only has remove(Object), so the int is boxed and the position value is
                // removed, not an element at an index.
                selectTagPosition[selectStar].remove(position);
            }

            EvaluationDialog.this.setSubmitBtnEnabled(true);
            return true;
        }
    };

    /**
     * Returns false so the EditText still receives the touch. 200ms later it makes the field
     * focusable, focuses it, opens the soft keyboard and scrolls the outer scroll view to the
     * bottom.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // 焦点放到输入框内
            etRemark.postDelayed(new Runnable() {
                @Override
                public void run() {

                    etRemark.setFocusable(true);
                    etRemark.setFocusableInTouchMode(true);
                    etRemark.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etRemark, 0);

                    // 滚动到输入框
                    ysfSlEvaluatorDialogParent.fullScroll(View.FOCUS_DOWN);
                }
            }, 200);

            return false;
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The counter shows the current length against 200.
            ysfTvEvaluatorRemarkWordCount.setText(s.length() + "/200");
            // Edits re-enable submit only once a score is chosen, since submit needs one.
            if(selectStar != SELECTED_NONE) {
                setSubmitBtnEnabled(true);
            }
        }
    };
}
