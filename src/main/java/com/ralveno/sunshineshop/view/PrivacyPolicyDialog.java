/*
 * Shows the privacy-policy layout in a title-less window with a transparent background, 85% of the
 * screen wide. After dismissing itself it reports which of the two buttons was tapped to an
 * optional callback.
 */
package com.ralveno.sunshineshop.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralveno.sunshineshop.R;

/**
 * 隐私政策弹窗: 同意 / 不同意 两个按钮, 结果交给 disAgreeCallback
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    public interface disAgreeCallback {
        void disAgree();

        void agree();
    }

    private disAgreeCallback callback;

    public PrivacyPolicyDialog(Context context) {
        super(context);
    }

    public void setDisAgreeCallback(disAgreeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before the content view is set, because the window feature cannot be
        // requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: a 1080 px wide display gives a 918 px wide dialog.
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        findViewById(R.id.tv_privacy_disagree).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every tap, even when no callback is set.
        dismiss();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.tv_privacy_agree) {
            callback.agree();
        } else {
            callback.disAgree();
        }
    }
}
