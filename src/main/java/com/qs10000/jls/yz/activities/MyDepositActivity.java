/*
 * Shows the deposit screen with a refund button. Tapping that button opens a confirm dialog built
 * from layout_dialog_confirm. Confirming moves on to MyDepositBackActivity, and cancelling only
 * closes the dialog. One NiceDialog instance is created in onCreate and reused each time the
 * dialog is shown.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class MyDepositActivity extends BaseActivity {
    private TextView tvBackMoney;
    private TextView tvMoney;
    private NiceDialog niceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit);
        initTitle("押金");
        // One NiceDialog is created here and reused, so its cancel and OK listeners can dismiss it
        // through this field.
        niceDialog = NiceDialog.init();
        tvBackMoney = findViewById(R.id.activity_mydeposit_tv_back_money);
        tvMoney = findViewById(R.id.activity_mydeposit_tv_money);
        setOnclick(tvBackMoney);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the refund text has a case here; other ids fall through after the base class
        // handles the click.
        switch (v.getId()) {
            case R.id.activity_mydeposit_tv_back_money:
                showDialogConfirm();
                break;
        }
    }

    /**
     * 退款
     */
    private void showDialogConfirm() {
        // The dialog dims the background to 0.3, is given width -1, and closes on an outside tap.
        niceDialog.setLayoutId(R.layout.layout_dialog_confirm)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        TextView tvCancel = holder.getView(R.id.cancel);
                        TextView tvOk = holder.getView(R.id.ok);
                        // OK opens MyDepositBackActivity; cancel only closes the dialog.
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                niceDialog.dismiss();
                            }
                        });
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                niceDialog.dismiss();
                                readyGo(MyDepositBackActivity.class);
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setWidth(-1)
                .setOutCancel(true)
                .show(getSupportFragmentManager());
    }
}
