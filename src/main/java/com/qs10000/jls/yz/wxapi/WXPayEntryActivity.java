/*
 * Receives WeChat payment results. onCreate registers the app id and sends the launching intent
 * through the SDK to this handler, closing when the intent is not handled. onResp copies the error
 * code of type-5 responses into the static TempDataUtil.WX_PAY_RESULT before closing.
 */
package com.qs10000.jls.yz.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.utils.TempDataUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Holds the result of handleIntent, or stays false if that call throws.
     */
    public boolean isHandle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        try {
            isHandle = api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        if (!isHandle) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored, and the activity stays open.
        if (resp.getType() == 5) {
            Logger.d("onPayFinish,errCode=" + resp.errCode);
            // The code is stored before finish, so it is already set when the activity closes.
            TempDataUtil.WX_PAY_RESULT = resp.errCode;
            // Every named case falls through to default, so each errCode, success included, ends
            // in finish.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    finish();
                    break;
            }
        }
    }
}
