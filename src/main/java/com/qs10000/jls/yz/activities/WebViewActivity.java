/*
 * Shows a web page named by intent extras inside a WebView, with a progress bar and an optional
 * confirm button that posts acceptance of an agreement type. setWebView sets up settings and both
 * clients before the URL loads. The page client keeps link navigation inside this WebView and
 * shows the progress bar on page start, and the chrome client advances the bar and hides it at
 * completion. The back key steps back through page history before it falls through to closing the
 * screen.
 */
package com.qs10000.jls.yz.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ToastUtils;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar pb;
    /**
     * Taken from the isEnsure extra, which defaults to true when absent, and decides whether the
     * confirm button is visible.
     */
    private boolean isEnsure = true;//是否需要设置确认按钮
    /**
     * Sent as agreementType when the confirm button is tapped.
     */
    private String type;//协议类型
    /**
     * Nothing in this class sets this true, so onCreate always chooses the xieyi_back icon.
     */
    private boolean isXieyi = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        pb = findViewById(R.id.pb_webview);
        webView = findViewById(R.id.webview);

        ImageButton ib_close = findViewById(R.id.ib_close);
        TextView tv_ensure = findViewById(R.id.tv_ensure);
        TextView title = findViewById(R.id.tv_web_title);
        title.setText(getIntent().getStringExtra("title"));
        setOnclick(ib_close, tv_ensure);
        // Settings and clients are installed before loadUrl, so the first page already uses them.
        setWebView();
        String url = getIntent().getStringExtra("url");
        Logger.i("url:--" + url);
        type = getIntent().getStringExtra("type");
        isEnsure = getIntent().getBooleanExtra("isEnsure", true);
        if (isEnsure) {
            tv_ensure.setVisibility(View.VISIBLE);
        } else {
            tv_ensure.setVisibility(View.GONE);
        }
        // A missing or empty url shows a toast and calls finish; finish does not return early, so
        // the icon choice below still runs.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(mContext, "\u65e0\u6548\u94fe\u63a5");
            finish();
        } else {
            webView.loadUrl(url);
        }
        if (isXieyi) {
            ib_close.setImageResource(R.drawable.close_black);
        } else {
            ib_close.setImageResource(R.drawable.xieyi_back);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                finish();
                break;
            case R.id.tv_ensure:
                agreeAgreement();
                break;
        }
    }

    private void agreeAgreement() {
        // Posts the params inherited from BaseActivity together with agreementType set to the type
        // extra.
        PostRequest request = OkGo.post(UrlConstant.AGREE_AGREEMENT)
                .params(params)
                .params("agreementType", type);
        request.execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {

            }

            @Override
            public void onError(Response<BaseBean> response) {
                // Failures are passed to NetExceptionToast with the response's exception, which
                // shows the message.
                NetExceptionToast.netExceptionToast(response.getException(), WebViewActivity.this.mContext);
            }
        });
    }


    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true); // 保存录入信息
        webSettings.setDomStorageEnabled(true); // 设置适应Html5 的一些方法
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true); // 设置能够运行脚本
        webSettings.setSupportZoom(true); // 支持缩放
        // Returning true consumes every long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 复写点击返回键事件 当Webview可返回并且点击返回键时 返回上一级网页
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * This older overload and the request-based one below both load the requested URL into the
         * same WebView, keeping navigation inside this screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 使用WebView加载显示url
            view.loadUrl(url);
            return false;
        }

        /**
         * The WebResourceRequest overload is only called from Lollipop on.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // The bar is shown again at every page start, including in-page navigations, and
            // MyWebChromeClient hides it.
            pb.setVisibility(View.VISIBLE);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            pb.setProgress(newProgress);
            // The bar hides only when progress reaches exactly 100, so a load that stops earlier
            // leaves it visible.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
        }
    }
}
