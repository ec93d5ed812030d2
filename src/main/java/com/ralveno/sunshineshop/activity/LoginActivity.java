/*
 * Presents a phone-based login screen that asks the server which login mode to use, then collects
 * either a phone number with an SMS code or a phone number with a password. onCreate binds the
 * views and sends the login-type request, and every server reply comes back through
 * inflateContentViews, which branches on the response class. Clicks go through customOnClick to
 * login() or getPhoneCheckCode(), and each of these validates input before sending an asynchronous
 * request. The shared loginType field, set by the login-type reply, decides which input row is
 * visible, which checks run and which request class login() sends. A successful login stores the
 * user in preferences, announces it on the EventBus and replaces this screen with MainActivity.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.model.UserModel;
import com.ralveno.sunshineshop.request.GetLoginTypeRequest;
import com.ralveno.sunshineshop.request.GetMessageCodeRequest;
import com.ralveno.sunshineshop.request.LoginRequest;
import com.ralveno.sunshineshop.request.PasswordLoginRequest;
import com.ralveno.sunshineshop.response.GetLoginTypeResponse;
import com.ralveno.sunshineshop.response.GetMessageCodeResponse;
import com.ralveno.sunshineshop.response.LoginResponse;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.CountDownButtonUtils;
import com.soldaren.commons.utils.MD5Util;
import com.soldaren.commons.utils.PreferUtils;
import com.soldaren.commons.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {
    EditText etPhone;
    EditText etMessageCode;
    TextView tvGetPhone;
    /**
     * Time in milliseconds of the last back-key release; starting at 0 means the first press
     * always shows the exit hint.
     */
    long keyCodeTime = 0;
    private String phoneNum;
    private TextView tv_title;
    private RelativeLayout rl_password;
    private RelativeLayout rl_get_code;
    private EditText et_password;
    /**
     * Login mode from the server: 1 means SMS-code login and any other value means password login.
     * It stays 1 until the login-type reply arrives, so clicks made before then are validated and
     * sent as SMS-code logins.
     */
    private int loginType = 1;

    @Override
    public void handleCreate() {
        super.handleCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etMessageCode = (EditText) findViewById(R.id.et_message_code);
        tvGetPhone = (TextView) findViewById(R.id.tv_get_code);
        findViewById(R.id.rl_over).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_get_code = (RelativeLayout) findViewById(R.id.rl_get_code);
        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        et_password = (EditText) findViewById(R.id.et_password);
        // The visible rows are only switched when the reply to this request reaches
        // inflateContentViews.
        getLoginType();
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.rl_over) {
            login();
        } else if (v.getId() == R.id.tv_get_code) {
            getPhoneCheckCode();

        }
    }

    @Override
    protected void inflateContentViews(final Object response) {
        super.inflateContentViews(response);
        if (response instanceof LoginResponse) {
            LoginResponse loginedResponse = (LoginResponse) response;
            if (loginedResponse.code == 0) {
                UserModel model = loginedResponse.result;
                // Saves the returned user fields under NAccountManager keys before the login event
                // is posted and the next screen opens.
                PreferUtils.putString(NAccountManager.NICK_NAME, model.name);
                PreferUtils.putString(NAccountManager.KEY_LOGINTOKEN,model.loginToken);

                PreferUtils.putString(NAccountManager.PHONE, model.mobile);
                PreferUtils.putString(NAccountManager.KEY_USER_ID, model.bureauId);
                PreferUtils.putInt(NAccountManager.KEY_USER_LEVEL, model.userLevel);
                PreferUtils.putString(NAccountManager.KEY_USER_AVATAR, model.bureauLogo);


                // Posts the event, opens MainActivity and finishes this screen, so pressing back
                // does not return to login.
                EventBus.getDefault().post(new UserLoginEvent());
                Intent intentMainLayout = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intentMainLayout);
                finish();
            } else {
                // On failure a toast appears only when the server sent a message; an empty msg
                // leaves the screen without feedback.
                if (!TextUtils.isEmpty(loginedResponse.msg)) {
                    ToastUtil.show(this, loginedResponse.msg);
                }
            }
        } else if (response instanceof GetMessageCodeResponse) {
            GetMessageCodeResponse codeResponse = (GetMessageCodeResponse) response;
            if (codeResponse.code == 0) {
                ToastUtil.show(this, getResources().getString(R.string.get_check_code_success));
                // On success the get-code view becomes a countdown showing the 'get code again'
                // text; its finish listener adds nothing extra.
                CountDownButtonUtils countDowButton = new CountDownButtonUtils(tvGetPhone, getString(R.string.register_get_code_again), 60, 1);
                countDowButton.setOnFinishListener(new CountDownButtonUtils.OnFinishListener() {
                    @Override
                    public void finish() {

                    }
                });
                countDowButton.start();
            } else {
                if (!TextUtils.isEmpty(codeResponse.msg)) {
                    ToastUtil.show(this, codeResponse.msg);
                }
            }
        } else if (response instanceof GetLoginTypeResponse) {
            GetLoginTypeResponse loginTypeResponse = (GetLoginTypeResponse) response;
            if (loginTypeResponse.code == 0) {
                // Any value other than 1 selects password mode, so the else branch covers 2 and
                // any unexpected value.
                loginType = Integer.valueOf(loginTypeResponse.result);
                if (loginType == 1) {
                    rl_password.setVisibility(View.GONE);
                    rl_get_code.setVisibility(View.VISIBLE);
                    tv_title.setText("验证码登录");
                } else {
                    rl_password.setVisibility(View.VISIBLE);
                    rl_get_code.setVisibility(View.GONE);
                    tv_title.setText("密码登录");
                }
            } else {
                if (!TextUtils.isEmpty(loginTypeResponse.msg)) {
                    ToastUtil.show(this, loginTypeResponse.msg);
                }
            }
        }

    }
     /*
    1 验证码登陆 2 密码登陆
    */
    private void getLoginType(){
        DataServer.asyncGetData(new GetLoginTypeRequest(), GetLoginTypeResponse.class, basicHandler);

    }

    private void login() {
        // A quick double tap is dropped here, so it does not send two login requests.
        if (CheckUtils.isFastDoubleClick())
            return;
        if (!validatePhoneRegister()) {
            return;
        }
        // Both branches ask for a LoginResponse, so either login result is handled by the same
        // branch of inflateContentViews.
        if(loginType==1){
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.mobile = etPhone.getText().toString();
            loginRequest.smsCode = etMessageCode.getText().toString();
            DataServer.asyncGetData(loginRequest, LoginResponse.class, basicHandler);
        }else{
            PasswordLoginRequest loginRequest = new PasswordLoginRequest();
            loginRequest.username= etPhone.getText().toString();
            // The password is sent as the MD5 hex digest of the typed text, not as typed.
            loginRequest.pwd = MD5Util.md5Hex(et_password.getText().toString());
            DataServer.asyncGetData(loginRequest, LoginResponse.class, basicHandler);
        }

    }

    private void getPhoneCheckCode() {
        // This read happens before the click guard, and checkPhoneTip reads the field again, so
        // the request carries the current field text.
        phoneNum = etPhone.getText().toString();

        if (CheckUtils.isFastDoubleClick()) {
            return;
        }
        if (!checkPhoneTip()) {
            return;
        }
        GetMessageCodeRequest messageCodeRequest = new GetMessageCodeRequest();
        messageCodeRequest.mobile = phoneNum;
        messageCodeRequest.uuid="test";
        messageCodeRequest.imgCode="test";
        DataServer.asyncGetData(messageCodeRequest, GetMessageCodeResponse.class, basicHandler);
    }

    private boolean validatePhoneRegister() {
        if (loginType==1) {
            // && short-circuits, so only the first failing check shows its toast; for example, an
            // empty phone number stops here before the code is checked.
            return checkPhoneTip() && checkPhoneCheckCodeTip() ? true : false;
        } else {
            return checkPhoneTip() && checkPassword() ? true : false;
        }
    }

    private boolean checkPhoneTip() {
        // Also refreshes phoneNum as a side effect, which getPhoneCheckCode relies on when it
        // fills the request.
        phoneNum = etPhone.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.show(this, getString(R.string.phone_null_tip));
            return false;
        } else if (!CheckUtils.isMobileNumber(phoneNum)) {
            ToastUtil.show(this, getString(R.string.phone_code_error));
            return false;
        }
        return true;
    }

    private boolean checkPhoneCheckCodeTip() {
        String code = etMessageCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, getString(R.string.code_null_tip));
            return false;
        } else if (!CheckUtils.isCodeNumber(code)) {
            ToastUtil.show(this, getString(R.string.code_number_error));
            return false;
        }
        return true;
    }
    private boolean checkPassword() {
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.show(this, "请输入密码！");
            return false;
        }
        return true;
    }

    /**
     * 点击两次退出
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Double-press exit: a second back release within 2000 ms of the previous one finishes the
        // screen, and otherwise a hint toast is shown. The time is reset on every back release, so
        // presses 2500 ms apart only show the hint, and a further press 500 ms later closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - keyCodeTime) < 2000) {
                finish();
            } else {
                String exitTip = getString(R.string.press_again_exit);
                ToastUtil.show(getApplicationContext(), exitTip);
            }
            keyCodeTime = System.currentTimeMillis();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Left empty so the default back handling does not close this screen; leaving goes through the
     * double-press logic in onKeyUp instead.
     */
    @Override
    public void onBackPressed() {

    }
}
