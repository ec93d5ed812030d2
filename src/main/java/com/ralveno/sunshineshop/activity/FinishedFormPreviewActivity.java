/*
 * Shows a finished form as a web page, with a title bar and a progress bar. launch puts the URL
 * and form name into the intent; initContentView binds the views, and handleCreate reads both
 * extras, sets the title, loads the URL and configures the WebView. The two client objects drive
 * the progress bar while pages load. The back key walks the WebView history before closing the
 * screen, and onDestroy detaches and destroys the WebView.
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

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class FinishedFormPreviewActivity extends BaseActivity
{
    private String url;
    private String formName;
    WebView webView;
    TextView tvTitle;
    ProgressBar progressBar;
    static final String URL = "url";
    static final String FORM_NAME = "form_name";

    /**
     * Shows the progress bar when a page starts and hides it when it finishes.
     * shouldOverrideUrlLoading defers to the default, which returns false, so links keep loading
     * inside this WebView.
     */
    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Passes load progress from 0 to 100 to the bar. Page titles are received but not shown, so
     * the header keeps the form name.
     */
    private WebChromeClient webChromeClient = new WebChromeClient()
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    public View initContentView()
    {
        View rootView = getLayoutInflater().inflate(R.layout.activity_finished_form_preview_layout, null);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        return rootView;
    }

    @Override
    public void handleCreate()
    {
        super.handleCreate();
        url = getIntent().getStringExtra(URL);
        formName = getIntent().getStringExtra(FORM_NAME);
        tvTitle.setText(formName);
        webView.loadUrl(url);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // 设置可以支持缩放
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setBuiltInZoomControls(true);
        //使用宽视口并以概览模式加载页面
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void customOnClick(View v)
    {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back)
        {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {//处理返回键相应事件
            // Back first goes through the page history. Only when no history is left does it set
            // RESULT_OK and close. Returning true stops the default back handling in both cases.
            if (webView.canGoBack())
            {
                //返回上一次浏览页面
                webView.goBack();
            }
            else
            {
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        if (webView != null)
        {
            webView.setVisibility(View.GONE);
        }
        // onPause is looked up and invoked by reflection; any exception is swallowed so that
        // teardown still continues.
        try
        {
            Method method = WebView.class.getMethod("onPause");
            if (method != null)
            {
                method.invoke(webView);
            }
        }
        catch (Exception e)
        {
        }
        // The WebView is removed from its parent and emptied before destroy(), and super.onDestroy
        // runs last.
        if (webView != null)
        {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    public static void launch(Context context, String url, String formName)
    {
        Intent intent = new Intent(context, FinishedFormPreviewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(FORM_NAME, formName);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
