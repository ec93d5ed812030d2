/*
 * Splash entry screen that decides where the app goes after launch. On first run (no stored
 * "isFirstEnter" preference) it shows a privacy dialog; agreeing stores the flag and requests
 * runtime permissions, declining closes the activity. Once the permission request returns,
 * goHomeRunnable is posted with a 2000 ms delay and then opens either the login flow or
 * MainActivity, depending on whether a login token exists. A double back press cancels that
 * pending runnable and exits.
 */
package com.ralveno.sunshineshop.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.util.LoginUtil;
import com.ralveno.sunshineshop.view.PrivacyPolicyDialog;
import com.soldaren.NAccountManager;
import com.soldaren.commons.utils.PreferUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the delayed goHomeRunnable so onKeyUp can remove it before finishing.
     */
    private Handler handler = new Handler();
    private Runnable goHomeRunnable = new Runnable() {
        @Override
        public void run() {
            // With no token, the login flow is started and this activity is not finished in that
            // branch; only the MainActivity path calls finish.
            if (TextUtils.isEmpty(NAccountManager.getLoginToken())) {
                LoginUtil.login(SplashActivity.this);
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void handleCreate() {
        super.handleCreate();
    }

    @Override
    public View initContentView() {
        View inflate = getLayoutInflater().inflate(R.layout.activity_splash_layout, null);
        // An empty preference value means the privacy dialog has never been accepted; agree()
        // writes it, so later launches go straight to showPermiss.
        if (TextUtils.isEmpty(PreferUtils.getString("isFirstEnter"))){
            initPrivacyPolicyDialog();
        }else{
            showPermiss();
        }
        return inflate;
    }

    private void showPermiss() {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single Boolean that is true only if every listed permission is
        // granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.CALL_PHONE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                // Both outcomes post the same 2000 ms navigation, so the app proceeds to login or
                // home whether or not the permissions were granted.
                if (isGranted) {
                    //允许权限
                    handler.postDelayed(goHomeRunnable,2000);
                } else {
                    // 拒绝权限
                    handler.postDelayed(goHomeRunnable,2000);
                }
            }
        });
    }

    @Override
    protected void inflateContentViews(Object result) {
        super.inflateContentViews(result);

    }


    @Override
    protected void customOnClick(View v) {

    }


    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    long keyCodeTime = 0L;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at t=10000 and t=11500 give a 1500 ms gap, so the activity exits; a
            // gap of 2000 ms or more just shows the toast again.
            if ((System.currentTimeMillis() - keyCodeTime) < 2000) {
                // Cancels the pending navigation so it cannot open login or MainActivity after
                // this screen is gone.
                handler.removeCallbacks(goHomeRunnable);
                finish();
            } else {
                String msg = getString(R.string.press_again_exit);
                ToastUtil.show(getApplicationContext(), msg);
            }
            // Updated on every back press, so each press restarts the 2000 ms window.
            keyCodeTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initPrivacyPolicyDialog(){
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this);
        privacyPolicyDialog.setDisAgreeCallback(new PrivacyPolicyDialog.disAgreeCallback() {
            @Override
            public void disAgree() {
                finish();
            }

            @Override
            public void agree() {
                PreferUtils.putString("isFirstEnter", "isFirstEnter");
                showPermiss();
            }
        });
        privacyPolicyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back, together with setCanceledOnTouchOutside(false), leaves agree or
                // disagree as the only ways to dismiss the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        privacyPolicyDialog.setCanceledOnTouchOutside(false);
        privacyPolicyDialog.show();
    }

}
