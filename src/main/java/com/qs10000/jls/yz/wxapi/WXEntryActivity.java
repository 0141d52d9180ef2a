/*
 * Receives callbacks from the WeChat SDK. onCreate registers the app id and passes the launching
 * intent to the SDK, with this activity as the handler. The activity closes if that call throws or
 * reports the intent as unhandled. onReq ignores requests.
 */
package com.qs10000.jls.yz.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private boolean isHandle;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        try {
            // handleIntent returns whether the SDK accepted the intent. If it throws, isHandle
            // keeps its default of false.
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
        // An errCode of zero leaves the activity open. Any other code closes it.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        }
    }
}
