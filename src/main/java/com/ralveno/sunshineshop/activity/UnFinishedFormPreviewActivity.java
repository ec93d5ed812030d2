/*
 * Full-screen WebView preview of an unfinished form, opened through launch() with a form id, URL,
 * method name and a flag that enables signing. initContentView binds the views, and handleCreate
 * reads the extras, configures and loads the WebView, and enables or greys out the sign button.
 * Tapping sign opens FormSignActivity. A FormSubmitSuccessEvent received over EventBus closes this
 * preview, and onDestroy unregisters from the bus and tears down the WebView.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未完成表单预览界面
 */
public class UnFinishedFormPreviewActivity extends BaseActivity {

    private String url;
    boolean canDrawSign;
    private static final String URL = "url";
    private static final String FORM_ID = "form_id";
    private static final String METHOD_NAME = "method_name";
    private static final String CAN_DRAW_SIGN = "can_draw_sign";
    WebView webView;
    ProgressBar progressBar;
    private int formId;
    private String methodName;
    TextView tvSubmitSign;
    /**
     * Shows the progress bar while a page loads and hides it when loading ends.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is mirrored directly into the bar.
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    public void handleCreate() {
        super.handleCreate();

        // Missing extras fall back to null for url and methodName, 0 for formId and false for
        // canDrawSign.
        url = getIntent().getStringExtra(URL);
        formId = getIntent().getIntExtra(FORM_ID, 0);
        methodName = getIntent().getStringExtra(METHOD_NAME);
        canDrawSign = getIntent().getBooleanExtra(CAN_DRAW_SIGN, false);
        // Relies on initContentView having already assigned webView, progressBar and tvSubmitSign;
        // otherwise these calls throw NullPointerException.
        webView.loadUrl(url);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the form page, and LOAD_NO_CACHE makes every load fetch
        // fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //缓存模式
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        //下面俩 是针对页面自适应的
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // When signing is allowed, the button is drawn black and opens FormSignActivity with the
        // same formId and methodName. Otherwise it is grey and not clickable.
        if (canDrawSign) {
            tvSubmitSign.setTextColor(getResources().getColor(R.color.color_FF000000));
            tvSubmitSign.setClickable(true);
            tvSubmitSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormSignActivity.launch(UnFinishedFormPreviewActivity.this, formId, methodName);
                }
            });
        } else {
            tvSubmitSign.setTextColor(getResources().getColor(R.color.color_FF888888));
            tvSubmitSign.setClickable(false);
        }

        // Registration is paired with the unregister in onDestroy, so this activity only receives
        // form-submit events while it is alive.
        EventBus.getDefault().register(this);


    }

    @Override
    public View initContentView() {
        View inflate = getLayoutInflater().inflate(R.layout.activity_preview_form_layout, null);
        inflate.findViewById(R.id.iv_back).setOnClickListener(this);
        tvSubmitSign = inflate.findViewById(R.id.tv_submit_sign);
        webView = (WebView) inflate.findViewById(R.id.webview);
        progressBar = inflate.findViewById(R.id.progress);
        return inflate;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView's history. Only when there is no page left does
            // it return RESULT_OK and close.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FormSubmitSuccessEvent event) {
        // Any non-null submit-success event closes the preview, whichever form it came from.
        if (event != null) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        //解除注册
        EventBus.getDefault().unregister(this);

        if (webView != null) {
            webView.setVisibility(View.GONE);
        }

        try {
            // onPause is looked up by reflection and invoked, and any exception is swallowed, so
            // teardown continues even if the call fails.
            Method method = WebView.class.getMethod("onPause");//暂停网页中正在播放的视频
            if (method != null) {
                method.invoke(webView);
            }
        } catch (Exception e) {
        }

        //释放webview
        if (webView != null) {
            // The WebView is detached from its parent and emptied before destroy(), and all of
            // this happens before super.onDestroy().
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    public static void launch(Context context, int formId, String url, String methodName, boolean canDrawSign) {
        Intent intent = new Intent(context, UnFinishedFormPreviewActivity.class);
        intent.putExtra(FORM_ID, formId);
        intent.putExtra(URL, url);
        intent.putExtra(METHOD_NAME, methodName);
        intent.putExtra(CAN_DRAW_SIGN, canDrawSign);
        // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added in
        // that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }
}
