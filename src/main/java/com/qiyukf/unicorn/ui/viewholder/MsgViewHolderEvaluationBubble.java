/*
 * Renders a satisfaction-rating bubble inside a chat message and keeps the user's choices in the
 * message's evaluation attachment. bindContentView resets per-row state, picks the rating config
 * (the attachment's own, else the session's) and calls initView, which builds one icon per rating
 * option and restores the saved rating, tags, remark and resolved flag. Clicks on icons, tags, the
 * remark field and the solved/unsolved buttons go through onStarSelect, the tag listener and
 * onClick, and each ends in updateMsg, which writes the change into the attachment. The selected
 * entry index selectStar and the per-entry tag sets in selectTagPosition are shared by the
 * adapter, the listeners and submission. Submitting validates the input, then hands score, remark,
 * tags, label and resolved state to the evaluation manager.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOptionEntry;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.model.CompanySettingResponse;
import com.qiyukf.unicorn.protocol.attach.model.EvaluationConfig;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.session.SessionManager;
import com.qiyukf.unicorn.ui.evaluate.EvaluationBubbleRemarkDialog;
import com.qiyukf.unicorn.ui.evaluate.EvaluationItemInfo;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.qiyukf.unicorn.widget.flowlayout.FlowLayout;
import com.qiyukf.unicorn.widget.flowlayout.TagAdapter;
import com.qiyukf.unicorn.widget.flowlayout.TagFlowLayout;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgViewHolderEvaluationBubble extends MsgViewHolderBase implements View.OnClickListener {

    /**
     * Marks both "no rating chosen" in selectStar and "no evaluation stored" in the attachment,
     * which also uses -1.
     */
    private static final int SELECTED_NONE = -1;

    private EvaluationBubbleAttachment attachment;

    private EvaluationConfig config;

    /**
     * Index into the config's entry list, not the on-screen icon position; processSelectPostion
     * converts between the two.
     */
    private int selectStar = SELECTED_NONE;

    private TextView etRemark;
    private Button btnSubmit;
    private TextView ysfTvEvaluatorSelectScore;
    private LinearLayout evaluationGroup;

    private TextView ysfTvEvaluatorSolve;
    private TextView ysfTvEvaluatorUnsolve;
    private TextView ysfTvEvaluatorRemarkWordCount;
    private LinearLayout ysfLlEvaluationDialogRemarkParent;
    private LinearLayout ysfLlEvaluatorDialogSolveParent;
    private Button ysfBtnEvaluatorBubbleCancel;
    private RelativeLayout ysf_rl_evaluator_bubble_btn_parent;

    private TagFlowLayout tagLayout;
    /**
     * Backing list of tagAdapter; it holds the tags of the currently selected entry and is emptied
     * whenever no entry is selected.
     */
    private List<String> currTagList = new ArrayList<>();

    /**
     * One set of chosen tag positions per entry, indexed like the entry list, so tags picked under
     * one rating survive switching to another rating and back while this row stays bound.
     */
    private Set<Integer> selectTagPosition[];

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_evaluation;
    }

    /**
     * Uses the integrator's left bubble background when a positive resource id is configured,
     * otherwise the SDK default; rightBgResId applies the same rule to the right side.
     */
    protected int leftBgResId() {
        UICustomization uiCustomization = UnicornImpl.getOptions().uiCustomization;
        return uiCustomization != null && uiCustomization.msgItemBackgroundLeft > 0
                ? uiCustomization.msgItemBackgroundLeft : R.drawable.ysf_msg_back_left_selector;
    }

    protected int rightBgResId() {
        UICustomization uiCustomization = UnicornImpl.getOptions().uiCustomization;
        return uiCustomization != null && uiCustomization.msgItemBackgroundRight > 0
                ? uiCustomization.msgItemBackgroundRight : R.drawable.ysf_msg_blue_back_rigth_selector;
    }

    /**
     * Returns 0 for both sides; bindContentView instead applies leftBgResId or rightBgResId to
     * contentContainer.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        etRemark = (TextView) findViewById(R.id.ysf_evaluation_bubble_et_remark);
        btnSubmit = (Button) findViewById(R.id.ysf_btn_evaluator_bubble_submit);
        ysfTvEvaluatorSelectScore = (TextView) findViewById(R.id.ysf_tv_evaluator_bubble_select_score);
        evaluationGroup = (LinearLayout) findViewById(R.id.ysf_evaluation_bubble_radio_group);
        ysfTvEvaluatorSolve = (TextView) findViewById(R.id.ysf_tv_evaluator_bubble_solve);
        ysfTvEvaluatorUnsolve = (TextView) findViewById(R.id.ysf_tv_evaluator_bubble_unsolve);
        ysfTvEvaluatorRemarkWordCount = (TextView) findViewById(R.id.ysf_tv_evaluator_bubble_remark_word_count);
        ysfLlEvaluationDialogRemarkParent = (LinearLayout) findViewById(R.id.ysf_ll_evaluation_bubble_remark_parent);
        ysfLlEvaluatorDialogSolveParent = (LinearLayout) findViewById(R.id.ysf_ll_evaluator_bubble_solve_parent);
        ysfBtnEvaluatorBubbleCancel = (Button) findViewById(R.id.ysf_btn_evaluator_bubble_cancel);
        ysf_rl_evaluator_bubble_btn_parent = (RelativeLayout) findViewById(R.id.ysf_rl_evaluator_bubble_btn_parent);
        tagLayout = (TagFlowLayout) findViewById(R.id.ysf_evaluation_bubble_tag_layout);
        // The remark field is a click target that opens EvaluationBubbleRemarkDialog, and its
        // watcher keeps the word count and the attachment in sync.
        etRemark.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(tagClickListener);
        ysfBtnEvaluatorBubbleCancel.setOnClickListener(this);
        etRemark.addTextChangedListener(watcher);
        ysfTvEvaluatorSolve.setOnClickListener(this);
        ysfTvEvaluatorUnsolve.setOnClickListener(this);

        //UI设置
        if (UIConfigManager.getInstance().isOpenUICustom()) {
            CompanySettingResponse info = UIConfigManager.getInstance().getCompanySettingResponse();

            btnSubmit.setBackgroundDrawable(UIConfigUtil.getThemeBtnBack(info.getDialogColor()));
            ysfTvEvaluatorSolve.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), context.getResources().getColor(R.color.ysf_grey_999999)));
            ysfTvEvaluatorUnsolve.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), context.getResources().getColor(R.color.ysf_grey_999999)));
            ysfTvEvaluatorSolve.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorResolueBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
            ysfTvEvaluatorUnsolve.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorResolueBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
        } else {
            btnSubmit.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
        }
    }

    // 备注变化时更新字数并保存备注
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ysfTvEvaluatorRemarkWordCount.setText(s.length() + "/200");
            updateMsg(2);
        }
    };

    @Override
    protected void bindContentView() {
        // Received messages use the left background, sent ones the right.
        int res = isReceivedMessage() ? leftBgResId() : rightBgResId();
        contentContainer.setBackgroundResource(res);

        // 清空上一次的重用数据
        selectStar = SELECTED_NONE;
        // Clearing the tag list before notifying means the adapter renders nothing while
        // selectStar is -1, so getView never indexes selectTagPosition with -1.
        currTagList.clear();
        tagAdapter.notifyDataChanged();
        attachment = (EvaluationBubbleAttachment) this.message.getAttachment();

        if (attachment != null) {
            config = attachment.getEvaluationConfig();
        }
        // Falls back to the session's current evaluation config when the attachment carries none
        // or has no entry list.
        if (config == null || config.getEvaluationEntryList() == null) {
            config = SessionManager.getInstance().getEvaluationManager().getEvaluationConfig(message.getSessionId());
        }

        // Fresh empty sets on every bind, so tag choices never leak from a recycled row into
        // another message.
        selectTagPosition = new Set[config.getEvaluationEntryList().size()];
        for (int i = 0; i < selectTagPosition.length; i++) {
            selectTagPosition[i] = new HashSet<>();
        }
        initView();
    }

    /**
     * Rebuilds the whole bubble from the attachment: icons first, then the preselected rating,
     * remark, panel visibility, restored tags, resolved state and button state, in that order,
     * because later steps read selectStar set by onStarSelect.
     */
    private void initView() {
        if (attachment == null) {
            return;
        }
        int type = config.getType();
        List<EvaluationOptionEntry> options = config.getEvaluationEntryList();
        List<EvaluationItemInfo> data = new ArrayList<>();
        // Type 2 is thumbs up/down with two entries; type 3 and 4 read three and four entries; any
        // other type reads five. Icons are added in entry order.
        if (type == 2) {
            data.add(new EvaluationItemInfo(options.get(0).getName(), R.drawable.ysf_back_evaluator_sorce_up_hand));
            data.add(new EvaluationItemInfo(options.get(1).getName(), R.drawable.ysf_back_evaluator_score_down_hand));
        } else if (type == 3) {
            data.add(new EvaluationItemInfo(options.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(2).getName(), R.drawable.ysf_back_evaluator_star));
        } else if (type == 4) {
            data.add(new EvaluationItemInfo(options.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(2).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(3).getName(), R.drawable.ysf_back_evaluator_star));
        } else {
            data.add(new EvaluationItemInfo(options.get(0).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(1).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(2).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(3).getName(), R.drawable.ysf_back_evaluator_star));
            data.add(new EvaluationItemInfo(options.get(4).getName(), R.drawable.ysf_back_evaluator_star));
        }

        // Clearing here happens while selectStar is still -1, so the watcher's updateMsg(2) does
        // nothing.
        etRemark.setText("");
        evaluationGroup.removeAllViews();

        int realSelectPosition = SELECTED_NONE;

        for (EvaluationItemInfo info : data) {

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(info.getImage());
            // Each ImageView's listener captures its own display position.
            int index = data.indexOf(info);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the evaluation is submitted, icons no longer change the rating.
                    if (attachment.isClickEvaluator()) {
                        return;
                    }
                    onStarSelect(index);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp2px(35), ScreenUtils.dp2px(35));
            params.setMargins(ScreenUtils.dp2px(6), 0, ScreenUtils.dp2px(6), 0);
            evaluationGroup.addView(imageView, params);

            // Finds the icon whose entry value equals the stored evaluation; realSelectPosition is
            // an entry index at this point.
            if (attachment != null && attachment.getEvaluation() != SELECTED_NONE
                    && attachment.getEvaluation() == options.get(index).getValue()) {
                realSelectPosition = index;
            }
        }
        if (attachment != null) {
            // Without a stored rating and unless the user pressed cancel, a default is
            // preselected: display position 4 for five options, 3 for four, 2 for three, which
            // processSelectPostion maps to entry 0; for thumbs it is position 0, entry 0.
            if (realSelectPosition == SELECTED_NONE && !attachment.isClickCancel()) {
                int pos = 4;
                if (config.getType() == 2) {
                    pos = 0;
                } else if (config.getType() == 3) {
                    pos = 2;
                } else if (config.getType() == 4) {
                    pos = 3;
                }
                onStarSelect(pos);
            } else if (realSelectPosition != SELECTED_NONE) {
                // The stored entry index is turned into a display position because onStarSelect
                // expects one; for five options entry 1 becomes position 3, which onStarSelect
                // maps back to entry 1 while highlighting icons 0 to 3.
                onStarSelect(processSelectPostion(realSelectPosition));
            }
            if (!TextUtils.isEmpty(attachment.getRemarks())) {
                // By now selectStar is set, so the watcher calls updateMsg(2), but the text equals
                // the stored remark and nothing is persisted.
                etRemark.setText(attachment.getRemarks());
            } else {
                etRemark.setText("");
            }

            if (attachment.getEvaluation() == -1) {
                ysfTvEvaluatorSelectScore.setText("");
            }

            // After onStarSelect has run, the evaluation is only still -1 when cancel was pressed
            // and nothing was stored, so the remark, solved and button panels stay hidden.
            if (attachment.getEvaluation() == -1) {
                ysfLlEvaluationDialogRemarkParent.setVisibility(View.GONE);
                ysfLlEvaluatorDialogSolveParent.setVisibility(View.GONE);
                ysf_rl_evaluator_bubble_btn_parent.setVisibility(View.GONE);
            } else {
                ysfLlEvaluationDialogRemarkParent.setVisibility(View.VISIBLE);
                ysf_rl_evaluator_bubble_btn_parent.setVisibility(View.VISIBLE);

                if (config.getResolvedEnabled() == 1) {
                    ysfLlEvaluatorDialogSolveParent.setVisibility(View.VISIBLE);
                } else {
                    ysfLlEvaluatorDialogSolveParent.setVisibility(View.GONE);
                }
            }


            // Maps the saved tag strings back to positions in the selected entry's tag list; tags
            // no longer in that list are dropped.
            if (selectStar != SELECTED_NONE) {
                List<String> tagList = attachment.getTagList();
                EvaluationOptionEntry entry = config.getEvaluationEntryList().get(selectStar);
                if (tagList != null) {
                    for (String tag : tagList) {
                        if (entry.getTagList().contains(tag)) {
                            selectTagPosition[selectStar].add(entry.getTagList().indexOf(tag));
                        }
                    }
                    tagAdapter.notifyDataChanged();
                }
            }

            // 显示备注字数
            if (TextUtils.isEmpty(attachment.getRemarks())) {
                ysfTvEvaluatorRemarkWordCount.setText("0/200");
            } else {
                ysfTvEvaluatorRemarkWordCount.setText(attachment.getRemarks().length() + "/200");
            }
            // Resolved state 1 means solved, 2 unsolved, anything else neither.
            if (attachment.getEvaluation_resolved() == 1) {
                ysfTvEvaluatorSolve.setSelected(true);
                ysfTvEvaluatorUnsolve.setSelected(false);
            } else if (attachment.getEvaluation_resolved() == 2) {
                ysfTvEvaluatorUnsolve.setSelected(true);
                ysfTvEvaluatorSolve.setSelected(false);
            } else {
                ysfTvEvaluatorSolve.setSelected(false);
                ysfTvEvaluatorUnsolve.setSelected(false);
            }

            // A submitted evaluation shows a disabled "complete" button and hides cancel.
            if (attachment.isClickEvaluator()) {
                ysfBtnEvaluatorBubbleCancel.setVisibility(View.GONE);
                btnSubmit.setEnabled(false);
                btnSubmit.setText(R.string.ysf_evaluation_complete);
            } else {
                ysfBtnEvaluatorBubbleCancel.setVisibility(View.VISIBLE);
                btnSubmit.setEnabled(true);
                btnSubmit.setText(R.string.ysf_evaluation_bubble_btn_submit);
            }

            // After a restart the bubble shows only the rating icons; remark, solved, buttons and
            // tags are all hidden.
            if (attachment.isClickReStart()) {
                ysfLlEvaluationDialogRemarkParent.setVisibility(View.GONE);
                ysfLlEvaluatorDialogSolveParent.setVisibility(View.GONE);
                ysf_rl_evaluator_bubble_btn_parent.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Every click target is inert once the evaluation has been submitted.
        if (attachment.isClickEvaluator()) {
            return;
        }
        if (v.getId() == R.id.ysf_btn_evaluator_bubble_cancel) {
            returnStart();
        } else if (v.getId() == R.id.ysf_btn_evaluator_bubble_submit && selectStar != SELECTED_NONE
                && resolveIsNeed() && isInEvaluationTime()) {
            // Disabled immediately to block a second submit; each validation failure below enables
            // it again.
            btnSubmit.setEnabled(false);
            EvaluationOptionEntry entry = config.getEvaluationEntryList().get(selectStar);
            int score = entry.getValue();
            String label = entry.getName();

            // Tags are gathered in the set's iteration order, not the order shown.
            Set<Integer> selectPosition = selectTagPosition[selectStar];
            List<String> tagList = new ArrayList<>(selectPosition.size());
            for (Integer position : selectPosition) {
                tagList.add(entry.getTagList().get(position));
            }

            int resolved = 0;
            if (ysfTvEvaluatorUnsolve.isSelected()) {
                resolved = 2;
            } else if (ysfTvEvaluatorSolve.isSelected()) {
                resolved = 1;
            }
            String remarks = etRemark.getText().toString().trim();
            // The selected entry can demand at least one tag and a non-blank remark; the remark is
            // trimmed before the emptiness check.
            if (entry.getTagRequired() == 1 && tagList.size() == 0) {
                btnSubmit.setEnabled(true);
                ToastUtil.showLongToast(R.string.ysf_evaluation_empty_label);
            } else if (entry.getCommentRequired() == 1 && TextUtils.isEmpty(remarks)) {
                btnSubmit.setEnabled(true);
                ToastUtil.showLongToast(R.string.ysf_evaluation_empty_remark);
            } else {
                SessionManager.getInstance().getEvaluationManager().doEvaluate(
                        message, score, remarks, tagList, label, resolved, new RequestCallbackWrapper<String>() {
                            @Override
                            public void onResult(int code, String result, Throwable exception) {
                                // Only code 200 switches the bubble to the completed state.
                                if (code == 200) {
                                    ysfBtnEvaluatorBubbleCancel.setVisibility(View.GONE);
                                    btnSubmit.setEnabled(false);
                                    btnSubmit.setText(R.string.ysf_evaluation_complete);
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                super.onFailed(code);
                                ysfBtnEvaluatorBubbleCancel.setVisibility(View.VISIBLE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText(R.string.ysf_evaluation_bubble_btn_submit);
                            }
                        });
            }
        } else if (v.getId() == R.id.ysf_tv_evaluator_bubble_unsolve) {
            // Toggles unsolved and clears solved, so at most one of the two is selected, then
            // persists the change through updateMsg(3).
            if (ysfTvEvaluatorUnsolve.isSelected()) {
                ysfTvEvaluatorUnsolve.setSelected(false);
            } else {
                ysfTvEvaluatorUnsolve.setSelected(true);
            }
            ysfTvEvaluatorSolve.setSelected(false);// 已解决与未解决互斥
            updateMsg(3);
        } else if (v.getId() == R.id.ysf_tv_evaluator_bubble_solve) {
            if (ysfTvEvaluatorSolve.isSelected()) {
                ysfTvEvaluatorSolve.setSelected(false);
            } else {
                ysfTvEvaluatorSolve.setSelected(true);
            }
            ysfTvEvaluatorUnsolve.setSelected(false);// 已解决与未解决互斥
            updateMsg(3);
        } else if (v.getId() == R.id.ysf_evaluation_bubble_et_remark) {
            // The dialog starts with the current remark, and its result goes into etRemark, whose
            // watcher updates the count and attachment.
            EvaluationBubbleRemarkDialog remarkDialog = new EvaluationBubbleRemarkDialog(context, etRemark.getText().toString());
            remarkDialog.setDoneCallback(new EvaluationBubbleRemarkDialog.DoneCallback() {
                @Override
                public void onfillInDone(String remark) {
                    etRemark.setText(remark);
                }
            });
            remarkDialog.show();
        }

    }

    // 是否解决为必选时的校验
    private boolean resolveIsNeed() {
        // Passes when resolution is disabled or optional; when required, one of the two buttons
        // must be selected, else a toast asks for a choice.
        boolean isNeed;
        if (config.getResolvedEnabled() == 0) {
            isNeed = true;
        } else {
            if (config.getResolvedRequired() == 0) {
                isNeed = true;
            } else {
                if (ysfTvEvaluatorSolve.isSelected() || ysfTvEvaluatorUnsolve.isSelected()) {
                    isNeed = true;
                } else {
                    isNeed = false;
                    ToastUtil.showToast("请选择本次问题是否解决");
                }
            }
        }
        return isNeed;
    }

    //满意度评价超时判断
    private boolean isInEvaluationTime() {
        boolean isInTime = true;
        // The start time is kept per session; 0 means none was recorded and the evaluation counts
        // as in time.
        long startTime = UnicornPreferences.getMultiEvaluationTime(String.valueOf(attachment.getSessionId()));
        // The timeout is in minutes; for 30 the deadline is start plus 1,800,000 ms, and reaching
        // it exactly already counts as expired.
        if (startTime != 0 && System.currentTimeMillis() >= startTime + config.getEvaluationTimeout() * 60L * 1000L) {
            ToastUtil.showToast(R.string.ysf_evaluation_time_out);
            isInTime = false;
        }
        return isInTime;
    }


    /**
     * Takes a display position, stores the matching entry index in selectStar, then loads that
     * entry's tags, name and panels and records the rating in the attachment.
     */
    private void onStarSelect(int index) {
        selectStar = processSelectPostion(index);

        for (int i = 0; i < evaluationGroup.getChildCount(); i++) {
            // Thumbs highlight only the clicked icon; star rows highlight every icon up to and
            // including it, so position 2 of five lights icons 0, 1 and 2.
            if (evaluationGroup.getChildCount() == 2) {
                evaluationGroup.getChildAt(i).setSelected(i == index);
            } else {
                evaluationGroup.getChildAt(i).setSelected(i <= index);
            }
        }
        List<String> tagList = config.getEvaluationEntryList().get(selectStar).getTagList();
        currTagList.clear();
        currTagList.addAll(tagList);
        tagAdapter.notifyDataChanged();

        ysfTvEvaluatorSelectScore.setText(config.getEvaluationEntryList().get(selectStar).getName());
        ysfLlEvaluationDialogRemarkParent.setVisibility(View.VISIBLE);
        // The solved panel is only shown here when enabled; it is never hidden here.
        if (config.getResolvedEnabled() == 1) {
            ysfLlEvaluatorDialogSolveParent.setVisibility(View.VISIBLE);
        }
        ysf_rl_evaluator_bubble_btn_parent.setVisibility(View.VISIBLE);
        // Type 0 only sets the evaluation value on the attachment and does not persist the
        // message.
        updateMsg(0);
    }

    private TagAdapter<String> tagAdapter = new TagAdapter<String>(currTagList) {

        @Override
        public View getView(FlowLayout parent, int position, String tag) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_evaluation_tag_item, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.ysf_tag_text);
            textView.setText(tag);
            // Position is relative to the current entry's tag list, which is why the selected set
            // is looked up by selectStar.
            textView.setSelected(selectTagPosition[selectStar].contains(position));

            //UI设置
            if (UIConfigManager.getInstance().isOpenUICustom()) {
                textView.setTextColor(UIConfigUtil.getCustomColorList(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor(), context.getResources().getColor(R.color.ysf_grey_999999)));
                textView.setBackgroundDrawable(UIConfigUtil.getStrokeEvaluatorTagBtnBack(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()));
            }
            return convertView;
        }
    };

    private TagFlowLayout.OnTagClickListener tagClickListener = new TagFlowLayout.OnTagClickListener() {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            // Returning true consumes the click without changing tags after submission.
            if (attachment.isClickEvaluator()) {
                return true;
            }
            TextView textView = (TextView) view.findViewById(R.id.ysf_tag_text);
            if (!textView.isSelected()) {
                textView.setSelected(true);
                // Autoboxed positions are stored, so adding twice keeps one copy and
                // remove(position) removes by value.
                selectTagPosition[selectStar].add(position);
            } else {
                textView.setSelected(false);
                selectTagPosition[selectStar].remove(position);
            }
            // Type 1 rewrites the attachment's tag list but does not persist the message.
            updateMsg(1);
            return true;
        }
    };

    // 星级按显示顺序倒序对应评价选项，赞/踩不需转换
    private int processSelectPostion(int index) {
        // Thumbs keep the position; star rows reverse it, so for five options position 0 maps to
        // entry 4 and position 4 to entry 0. The mapping is its own inverse, so it also turns
        // entry indexes back into positions.
        if (config.getType() == 2) {
            ;
        } else if (config.getType() == 3) {
            index = 2 - index;
        } else if (config.getType() == 4) {
            index = 3 - index;
        } else {
            index = 4 - index;
        }
        return index;
    }

    //点击取消按钮
    private void returnStart() {
        // Clears the highlights and tags but leaves selectStar and selectTagPosition as they are.
        for (int i = 0; i < evaluationGroup.getChildCount(); i++) {
            evaluationGroup.getChildAt(i).setSelected(false);
        }

        currTagList.clear();
        tagAdapter.notifyDataChanged();

        ysfTvEvaluatorSelectScore.setText("");

        // Resetting to -1 and setting the cancel flag make the next bind skip the default
        // preselection and keep the panels hidden.
        attachment.setEvaluation(-1);
        attachment.setTagList(null);
        ysfLlEvaluationDialogRemarkParent.setVisibility(View.GONE);
        ysfLlEvaluatorDialogSolveParent.setVisibility(View.GONE);
        ysf_rl_evaluator_bubble_btn_parent.setVisibility(View.GONE);
        attachment.setClickCancel(true);
        // Persists the cleared state so the reset survives rebinding.
        NIMClient.getService(MsgService.class).updateMessage(message, true);
    }

    /**
     * Type 0 stores the rating, 1 the tags, 2 the remark, 3 the resolved state; only types 2 and 3
     * can persist the message, and only when the value actually changed.
     */
    private void updateMsg(int type) {
        // Ignores changes while no entry is selected or selectStar lies beyond the current entry
        // list.
        if (selectStar == SELECTED_NONE || selectStar > config.getEvaluationEntryList().size() - 1) {
            return;
        }

        EvaluationOptionEntry entry = config.getEvaluationEntryList().get(selectStar);
        boolean needUpdate = false;
        if (type == 0) {
            attachment.setEvaluation(entry.getValue());
        } else if (type == 2) {
            // Compared before setRemarks overwrites the stored remark; an emptied remark is stored
            // but does not by itself trigger persistence.
            if (!TextUtils.isEmpty(etRemark.getText().toString()) && !etRemark.getText().toString().equals(attachment.getRemarks())) {
                needUpdate = true;
            }
            attachment.setRemarks(etRemark.getText().toString());
        } else if (type == 3) {
            int resolved = 0;
            if (ysfTvEvaluatorUnsolve.isSelected()) {
                resolved = 2;
            } else if (ysfTvEvaluatorSolve.isSelected()) {
                resolved = 1;
            }
            // Persists only when the resolved value differs, so toggling twice back to the stored
            // value, such as 1 to 0 to 1, persists twice but never for an unchanged click.
            if (attachment.getEvaluation_resolved() != resolved) {
                needUpdate = true;
            }
            attachment.setEvaluation_resolved(resolved);
        } else if (type == 1) {
            Set<Integer> selectPosition = selectTagPosition[selectStar];
            List<String> tagList = new ArrayList<>(selectPosition.size());
            for (Integer position : selectPosition) {
                tagList.add(entry.getTagList().get(position));
            }
            attachment.setTagList(tagList);
        }
        if (needUpdate) {
            NIMClient.getService(MsgService.class).updateMessage(message, true);
        }
    }
}
