/*
 * Red-packet withdrawal dialog. initView shows the balance and an optional prompt, adds one radio
 * button per non-blank amount in moneyList, and records the checked amount in selectedMoney.
 * Confirm needs a selection; it then submits the amount on the thread pool through
 * SGRedPacketControl.amount, with flag hongbaoAmount and the given callback, and closes. Every
 * dismiss, whether by confirm, close or otherwise, shows the red-packet dialog passed in again, if
 * there is one.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentavo.mobile.SGRedPacketControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;

/**
 * 红包提现：从可提现金额中选一档提交，结果以 hongbaoAmount 回到 callback；关闭后回到红包对话框
 */
public class SGHongbaoRechangeDialog extends SGSmallDialog {

    private final String[] moneyList;
    private final String warmPrompt;
    private final double packMoney;
    private final SGRequestCallback callback;
    private final SGHongbaoDialog hongbaoDialog;
    private RadioGroup moneyGroup;
    private View sureView;
    private View closeView;
    private String selectedMoney;

    public SGHongbaoRechangeDialog(Activity activity, String[] moneyList, String warmPrompt, double packMoney,
                                   SGRequestCallback callback, SGHongbaoDialog hongbaoDialog) {
        super(activity);
        this.moneyList = moneyList;
        this.warmPrompt = warmPrompt;
        this.packMoney = packMoney;
        this.callback = callback;
        this.hongbaoDialog = hongbaoDialog;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_hongbao_rechange, null);
    }

    @Override
    protected void initView(View view) {
        TextView message = (TextView) view.findViewById(SGR.id.text_hongbao_rechange_message);
        // Example: packMoney 12.5 with warmPrompt "x" gives "余额：¥12.5元" then "x" on a new line;
        // since packMoney is a double, 10 prints as 10.0.
        message.setText("余额：¥" + packMoney + "元" + (TextUtils.isEmpty(warmPrompt) ? "" : "\n" + warmPrompt));
        moneyGroup = (RadioGroup) view.findViewById(SGR.id.rg_hongbao_rechange);
        LayoutInflater inflater = getLayoutInflater();
        if (moneyList != null) {
            for (String item : moneyList) {
                // Quotes are stripped and spaces trimmed, and blank results are skipped. Example:
                // {"\"5\"", " ", "10"} yields two buttons, 5元 and 10元.
                String money = item.replace("\"", "").trim();
                if (money.length() == 0) {
                    continue;
                }
                RadioButton button = (RadioButton) inflater.inflate(SGR.layout.sg_item_hongbao_rechange, moneyGroup, false);
                // Each button gets its own generated id, so the RadioGroup can tell them apart
                // through checkedId.
                button.setId(View.generateViewId());
                // The tag holds the bare amount, which the listener copies into selectedMoney.
                button.setTag(money);
                button.setText(money + "元");
                button.setBackgroundResource(SGR.drawable.sg_dialog_rechagne_unselect);
                moneyGroup.addView(button);
            }
        }
        moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Repaints every child so that only the checked one has the selected background.
                // If checkedId matches no child, as with -1 when the check is cleared, all become
                // unselected and selectedMoney keeps its earlier value.
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    boolean checked = child.getId() == checkedId;
                    child.setBackgroundResource(checked ? SGR.drawable.sg_dialog_rechagne_selected : SGR.drawable.sg_dialog_rechagne_unselect);
                    if (checked) {
                        selectedMoney = (String) child.getTag();
                    }
                }
            }
        });
        sureView = view.findViewById(SGR.id.text_hongbao_rechange_sure);
        closeView = view.findViewById(SGR.id.text_hongbao_rechange_close);
        sureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
    }

    @Override
    public void onClick(View v) {
        if (v == sureView) {
            if (selectedMoney == null) {
                ToastUtils.toastShow(getActivity(), "请选择提现金额");
                return;
            }
            // Copied into a final local for use in the runnable.
            final String money = selectedMoney;
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGRedPacketControl.getInstance().amount(getActivity(), money, "hongbaoAmount", callback);
                }
            });
            // Closes right after queueing the request, without waiting; the outcome arrives only
            // through the callback.
            dismiss();
        } else if (v == closeView) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The red-packet dialog is shown after this one is gone, so the two never appear together.
        super.dismiss();
        if (hongbaoDialog != null) {
            hongbaoDialog.show();
        }
    }
}
