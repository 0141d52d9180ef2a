/*
 * Collects a pickup code for one child order and checks it with the server before moving on to the
 * parcel detail screen. onCreate reads the two order ids from the intent, initView ties a hidden
 * EditText to a four-column grid adapter, and a confirm tap runs checkCode. checkCode posts the
 * base params with the encrypted sonOrderId and the plain code. On status 1 it passes both ids on
 * and closes; otherwise it flags the cells and shows the server's msg.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.GoodsCodeRecyclerViewAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.ToastUtils;

/**
 * Pickup-code entry for a parcel from QRResultListActivity (extras sonorderId and mainorderId):
 * the 4-character code is typed into a hidden field laid over the four cells of
 * GoodsCodeRecyclerViewAdapter. A code the server accepts opens PakageDetailActivity with type
 * "codeInput", whose receive goes through printing.
 */
public class GoodCodeActivity extends BaseActivity {

    /**
     * Sets both the grid's column count and the shortest code checkCode will send, so the four
     * cells fill one row.
     */
    private static final int CODE_LENGTH = 4;

    private String sonOrderId;
    private String mainOrderId;
    private EditText etCode;
    private TextView tvConfirm;
    private GoodsCodeRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_code);
        initTitle("输入取件码");
        // The ids are kept only to be sent with the check and passed on to the detail screen.
        sonOrderId = getIntent().getStringExtra("sonorderId");
        mainOrderId = getIntent().getStringExtra("mainorderId");
        initView();
    }

    private void initView() {
        RecyclerView rv = findViewById(R.id.rv_good_code);
        rv.setLayoutManager(new GridLayoutManager(mContext, CODE_LENGTH));
        adapter = new GoodsCodeRecyclerViewAdapter(mContext, false);
        rv.setAdapter(adapter);
        etCode = findViewById(R.id.et_good_code);
        // Each change redraws the cells; the cursor moves to the next empty one.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter gets the whole current text on every change, so deletions and pastes
                // redraw as well as single keystrokes.
                adapter.setCode(s);
            }
        });
        tvConfirm = findViewById(R.id.tv_good_code_confirm);
        // Routes the tap through BaseActivity to this class's onClick override.
        setOnclick(tvConfirm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_good_code_confirm) {
            checkCode();
        }
    }

    private void checkCode() {
        // Trimmed, so spaces do not count toward the length.
        final String code = etCode.getText().toString().trim();
        // Only a short code is stopped here; a longer one is sent as typed. For example, "12 "
        // trims to "12", 2 < 4, so the toast shows and no request goes out.
        if (code.length() < CODE_LENGTH) {
            ToastUtils.showToast(mContext, "请输入完整的取件码");
            return;
        }
        // params is BaseActivity's map holding the encrypted userId and token, refreshed on each
        // onResume. Only the order id is encrypted here; the code is sent as it is.
        OkGo.<BaseBean>post(UrlConstant.GOODCODE)
                .params(params)
                .params("sonOrderId", RSAUtils.encryptData(sonOrderId))
                .params("code", code)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        // Success depends on status alone. Any other value falls to the else
                        // branch with the server's msg.
                        if (response.body().status == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sonorderId", sonOrderId);
                            bundle.putString("mainorderId", mainOrderId);
                            bundle.putString("type", "codeInput");
                            readyGo(PakageDetailActivity.class, bundle);
                            // Finishing takes this screen off the back stack, so back from the
                            // detail screen does not return to code entry.
                            finish();
                        } else {
                            // A refused code marks every cell until the next keystroke.
                            adapter.setStatus(true);
                            ToastUtils.showToast(mContext, response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        // Overrides JsonCallBack.onError without calling super, so the failure is
                        // toasted once, with this activity as context instead of the application.
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                    }
                });
    }
}
