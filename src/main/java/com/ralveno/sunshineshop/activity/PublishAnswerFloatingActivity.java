/*
 * Shows a bottom-anchored dialog where the user types a reply to a notice and sends it for one
 * shop. launch puts the notice and shop ids into intent extras and opens the screen through
 * BottomFloatActivityUtil, and initData reads them back. onCreate sets the layout and window, then
 * binds views, attaches listeners and loads the extras, in that order. The publish button runs the
 * checks in publish and sends a FeedbackReplyRequest through basicHandler; the response arrives in
 * inflateContentViews, which closes with RESULT_OK on code 0. Cancel and back both close through
 * cancelActivity with RESULT_CANCELED.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.logic.utils.BottomFloatActivityUtil;
import com.ralveno.sunshineshop.request.FeedbackReplyRequest;
import com.ralveno.sunshineshop.response.FeedbackReplyResponse;
import com.soldaren.DialogAbstractActivity;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.utils.ToastUtil;

/**
 * 公告及客户推送的快捷回复弹窗
 */

public class PublishAnswerFloatingActivity extends DialogAbstractActivity {

    TextView tvCancel;
    TextView tvTitle;
    EditText etContent;
    TextView tvPublish;

    /**
     * Extra keys shared by launch, which writes them, and initData, which reads them.
     */
    static final String NOTICE_ID = "notice_id";
    static final String SHOP_ID = "shop_id";

    /**
     * Set in publish just before the request goes out and cleared in inflateContentViews, so a
     * second tap while a reply is in flight only shows a toast.
     */
    private boolean submitting = false;
    /**
     * Bounds used in two places: the publish button style in afterTextChanged and the checks in
     * publish.
     */
    private static final int MAX_NUM = 20000;
    private static final int MIN_NUM = 1;

    private String noticeId;
    private String shopId;

    @Override
    protected void customOnClick(View view) {

    }

    @Override
    public View initContentView() {
        // Returns no view because onCreate sets the layout directly with setContentView.
        return null;
    }

    @Override
    protected void sysBuild(String build) {

    }

    @Override
    protected void tokenShixiao(String tip) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fast_reply_floating_layout);

        //设置弹窗样式宽高
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置显示位置
        getWindow().setGravity(Gravity.BOTTOM);
        // ADJUST_RESIZE lets the keyboard shrink the window so the input stays visible, and
        // STATE_HIDDEN keeps the keyboard closed when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initView must run first because setupEvent attaches listeners to the views it assigns.
        initView();
        setupEvent();
        initData();
    }

    public void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        etContent = (EditText) findViewById(R.id.content);
        tvPublish = (TextView) findViewById(R.id.tv_publish);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    public void setupEvent() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelActivity();
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blue for lengths 1 through 19999 and grey otherwise; for example "ok" (2) turns
                // blue and clearing the text turns it grey again. This only styles the button and
                // does not block a tap.
                if (s.length() >= MIN_NUM && s.length() < MAX_NUM) {
                    tvPublish.setTextAppearance(PublishAnswerFloatingActivity.this, R.style.text_blue_size_four_style);
                } else {
                    tvPublish.setTextAppearance(PublishAnswerFloatingActivity.this, R.style.text_ff888888_size_four_style);
                }
            }
        });
    }

    public void initData() {
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        shopId = getIntent().getStringExtra(SHOP_ID);
    }

    @Override
    protected void inflateContentViews(Object response) {
        // Cleared before the type check, so any response, including an unexpected type, allows
        // publishing again.
        submitting = false;

        super.inflateContentViews(response);
        if (response instanceof FeedbackReplyResponse) {
            FeedbackReplyResponse feedbackReplyResponse = (FeedbackReplyResponse) response;
            if (feedbackReplyResponse.code == 0) {
                ToastUtil.show(this, getResources().getString(R.string.reply_success));
                successCloseActivity();
            } else {
                showToast(feedbackReplyResponse.msg);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set in onStart rather than onCreate, so the hint and title are applied again each time
        // the dialog becomes visible.
        etContent.setHint(getResources().getString(R.string.reply_hint));
        tvTitle.setText(getResources().getString(R.string.reply));
    }

    @Override
    public void handleCreate() {

    }

    private void publish() {
        // Checks run in a fixed order and stop at the first failure: network, request in flight,
        // empty text, placeholder-only text, then length.
        if (!NetUtil.checkedNetwork()) {
            ToastUtil.show(this, getResources().getString(R.string.no_network_check_label));
            return;
        }

        if (submitting) {
            ToastUtil.show(this, getString(R.string.submitting));
            return;
        }

        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, getString(R.string.send_content_null_tip));
            return;
        }
        // Text made only of U+FFFC object replacement characters counts as too short; for example
        // two placeholders become "" after removeObjs, and 0 < MIN_NUM shows the short-text toast.
        if (isShorterStr(removeObjs(content))) {
            ToastUtil.show(this, String.format(getString(R.string.send_shortString_tip), MIN_NUM));
            return;
        }
        // Length is measured on the raw text, placeholders included.
        if (isTooLarge(content)) {
            ToastUtil.show(this, String.format(getString(R.string.max_input_warn), MAX_NUM));
            return;
        }

        submitting = true;
        FeedbackReplyRequest request = new FeedbackReplyRequest();
        request.pharmacyId = shopId;
        request.noticeId = noticeId;
        // The text is sent exactly as typed, without removing placeholders.
        request.replyContent = content;
        DataServer.asyncGetData(request, FeedbackReplyResponse.class, basicHandler);
    }

    @Override
    public void onBackPressed() {

        // Back goes through cancelActivity so the caller gets RESULT_CANCELED and the closing runs
        // through BottomFloatActivityUtil.
        cancelActivity();
    }

    private void cancelActivity() {

        setResult(RESULT_CANCELED);
        BottomFloatActivityUtil.finishBottomActivity(this);
    }

    private void successCloseActivity() {

        setResult(RESULT_OK);
        BottomFloatActivityUtil.finishBottomActivity(this);
    }

    /**
     * 去除edittext中的占位符
     */
    public String removeObjs(String content) {
        content = content.replaceAll("\\uFFFC", "");
        return content;
    }

    private boolean isShorterStr(String str) {
        return str.length() < MIN_NUM;
    }

    private boolean isTooLarge(String str) {
        return str.length() > MAX_NUM;
    }

    /**
     * 开启回复弹窗
     * @param context
     * @param noticeId
     * @param shopId
     */
    public static void launch(Context context, String noticeId, String shopId) {

        // The ids can be null; initData then reads null, and the request carries null fields.
        Intent intent = new Intent(context, PublishAnswerFloatingActivity.class);
        intent.putExtra(NOTICE_ID, noticeId);
        intent.putExtra(SHOP_ID, shopId);
        BottomFloatActivityUtil.startBottomActivity(context, intent);
    }

}
