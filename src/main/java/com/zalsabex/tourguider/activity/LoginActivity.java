/*
 * Signs a user in either with a phone number and a one-time captcha or with an account and an
 * encrypted password, showing one form at a time. mLoginType, flipped by the two switch buttons,
 * decides which form login() submits. Requesting a captcha starts a 60 second
 * CaptchaCountDownTimer that hides the request button until it ends, and onDestroy cancels it.
 * Both login requests end either in onLoginSuccess, which stores a new session through
 * SessionHelper and then routes by the returned status, or in onLoginFailure, which shows a toast.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ECaptchaType;
import com.zalsabex.tourguider.constant.EDdcdBusinessCode;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.LoginResponse;
import com.zalsabex.tourguider.util.AESUtils;
import com.zalsabex.tourguider.vo.SessionVo;

import java.util.HashMap;
import java.util.Map;

//登录页
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    //验证码界面
    private RelativeLayout mRlCaptchaContainer;
    //密码登录界面
    private RelativeLayout mRlPasswordContainer;
    //手机号框
    private EditText mEtPhone;
    //验证码框
    private EditText mEtCaptcha;
    //密码框
    private EditText mEtPassword;
    //获取验证码按钮
    private View mBtnGetCaptcha;
    //tv计时
    private TextView mTvCountDown;
    /**
     * Null until the first captcha request succeeds; each success creates a new timer, and the
     * field keeps the latest so onDestroy can cancel it.
     */
    private CaptchaCountDownTimer mCountDownTimer;
    //忘记密码按钮
    private View mBtnForgetPassword;
    //登录按钮
    private View mBtnLogin;
    //跳转到使用密码登录按钮
    private View mBtnLoginWithPassword;
    //跳转到验证码登录按钮
    private View mBtnLoginWithCaptcha;
    //用户协议按钮
    private View mBtnUserAgreement;

    //登录类型
    private LoginType mLoginType = LoginType.LOGIN_WITH_CAPTCHA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requireSession() {
        // Returns false, as this is the screen where the session is first created, in
        // onLoginSuccess.
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRlCaptchaContainer = (RelativeLayout) findViewById(R.id.captcha_container);
        mRlPasswordContainer = (RelativeLayout) findViewById(R.id.password_container);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnGetCaptcha = findViewById(R.id.btn_get_captcha);
        mBtnForgetPassword = findViewById(R.id.btn_forget_password);
        mBtnLogin = findViewById(R.id.button_login);
        mBtnLoginWithPassword = findViewById(R.id.login_with_password);
        mBtnLoginWithCaptcha = findViewById(R.id.login_with_captcha);
        mBtnUserAgreement = findViewById(R.id.user_agreement);
        mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        mBtnGetCaptcha.setOnClickListener(this);
        mBtnForgetPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnLoginWithPassword.setOnClickListener(this);
        mBtnLoginWithCaptcha.setOnClickListener(this);
        mBtnUserAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each view registered in initData is routed through this switch by id; an id with no case
        // is ignored.
        switch (id) {
            //返回按钮
            case R.id.iv_back:
                onBackPressed();
                break;
            //获取验证码
            case R.id.btn_get_captcha:
                getCaptcha();
                break;
            //跳到忘记密码页面
            case R.id.btn_forget_password:
                toForgetPasswordPage();
                break;
            //登录按钮
            case R.id.button_login:
                login();
                break;
            //跳转密码登录
            case R.id.login_with_password:
                switchToPassword();
                break;
            //跳转验证码登录
            case R.id.login_with_captcha:
                switchToCaptcha();
                break;
            //跳转用户协议
            case R.id.user_agreement:
                toUserAgreementPage();
                break;
        }
    }

    private void getCaptcha() {
        Map<String, Object> param = new HashMap<String, Object>();
        // The phone box text is sent as typed, with ECaptchaType.LOGIN's code in the code field.
        param.put("phone", mEtPhone.getText().toString());
        param.put("code", ECaptchaType.LOGIN.code());
        Map<String, String> header = new CustomHeader().build();
        // The first argument is the tag handed back to each listener callback. Only onSuccess and
        // the two error paths act here; onStart and onFinish are empty.
        DdcdRequestUtil.postJson("[get captcha]", RequestConstant.build("/apps/captcha"), param, header,
                new DdcdListener<Object>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(Object response, String tag) {
                        //开始计时
                        mCountDownTimer = new CaptchaCountDownTimer();
                        mCountDownTimer.customStart();
                    }

                    @Override
                    public void onFailure(int code, String desc, String detail, String tag) {
                        showToast(desc);
                    }

                    @Override
                    public void onFinish(boolean success, String tag) {

                    }

                    @Override
                    public void onError(String errorMsg, String tag) {
                        showToast(errorMsg);
                    }
                });
    }

    private void toForgetPasswordPage() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    private void login() {
        // Defaults to captcha login until switchToPassword changes mLoginType.
        if(mLoginType == LoginType.LOGIN_WITH_CAPTCHA) {
            loginWithCaptcha();
        } else {
            loginWithPassword();
        }
    }

    private void loginWithCaptcha() {
        Map<String, Object> param = new HashMap<String, Object>();
        // The mobile and captcha fields are taken as typed from their boxes.
        param.put("mobile", mEtPhone.getText().toString());
        param.put("captcha", mEtCaptcha.getText().toString());
        Map<String, String> header = new CustomHeader().build();
        DdcdRequestUtil.postJson("[login with captcha]", RequestConstant.build("/users/login/captcha"), param, header,
                new DdcdListener<LoginResponse>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(LoginResponse response, String tag) {
                        // A success callback with no body is handled as a failure with the app
                        // internal exception code and message, the same outcome as onError.
                        if(response == null) {
                            onLoginFailure(EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.code(), EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.message());
                        } else {
                            onLoginSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int code, String desc, String detail, String tag) {
                        onLoginFailure(code, desc);
                    }

                    @Override
                    public void onFinish(boolean success, String tag) {

                    }

                    @Override
                    public void onError(String errorMsg, String tag) {
                        // The error text passed in is not shown; the user sees the app internal
                        // exception message instead.
                        onLoginFailure(EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.code(), EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.message());
                    }
                });
    }

    private void loginWithPassword() {
        // If encryption throws, a toast is shown and no request is sent.
        String pwd = null;
        try {
            // The typed password is encrypted before it goes into the request, so only the
            // encrypted value is sent.
            pwd = AESUtils.getInstance().encrypt(mEtPassword.getText().toString());
        } catch (Exception e) {
            showToast("内部错误，请重试");
            return;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        // The account comes from the same phone box that captcha login uses.
        param.put("account", mEtPhone.getText().toString());
        param.put("password", pwd);
        Map<String, String> header = new CustomHeader().build();
        DdcdRequestUtil.postJson("[login with password]", RequestConstant.build("/users/login"), param, header,
                new DdcdListener<LoginResponse>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(LoginResponse response, String tag) {
                        if(response == null) {
                            onLoginFailure(EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.code(), EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.message());
                        } else {
                            onLoginSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(int code, String desc, String detail, String tag) {
                        onLoginFailure(code, desc);
                    }

                    @Override
                    public void onFinish(boolean success, String tag) {

                    }

                    @Override
                    public void onError(String errorMsg, String tag) {
                        onLoginFailure(EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.code(), EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.message());
                    }
                });
    }

    private void onLoginSuccess(LoginResponse response) {
        // the response carries the access token, so only the status is logged
        Log.d("[login with captcha]", "status: " + response.getStatus());
        // The session is stored before any navigation so the next screen can read it through
        // SessionHelper.getSession, as HomeActivity.requireSession does. A status that is neither
        // LOGIN_SUCCESS nor NO_USER_INFO still stores the session but opens no screen.
        SessionVo sessionVo = new SessionVo();
        sessionVo.setAccessToken(response.getAccessToken());
        sessionVo.setSsoId(response.getSsoId());
        sessionVo.setStatus(response.getStatus());
        sessionVo.setUserId(response.getUserId());
        SessionHelper.setSession(sessionVo);
        //登录成功，没有用户信息时跳转至注册页
        if(response.getStatus() == ELoginStatus.LOGIN_SUCCESS.code()) {
            // Unlike the register branch, this one does not finish the login screen, so it stays
            // below home in the back stack.
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else if(response.getStatus() == ELoginStatus.NO_USER_INFO.code()) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finishDefault();
        }

    }

    private void onLoginFailure(int errorCode, String errorMessage) {
        // Shows the message as a toast, whether it came from the server or from the app internal
        // exception fallback.
        showToast(errorMessage);
    }

    //跳转到密码登录
    private void switchToPassword() {
        // Shows the password form and the button back to captcha, and hides the other two views,
        // so one form and one switch button stay visible. mLoginType then makes login() call
        // loginWithPassword.
        mLoginType = LoginType.LOGIN_WITH_PASSWORD;
        mRlPasswordContainer.setVisibility(View.VISIBLE);
        mRlCaptchaContainer.setVisibility(View.GONE);
        mBtnLoginWithCaptcha.setVisibility(View.VISIBLE);
        mBtnLoginWithPassword.setVisibility(View.GONE);
    }

    //跳转到验证码登录
    private void switchToCaptcha() {
        // Mirrors switchToPassword and restores the captcha form and the default login type.
        mLoginType = LoginType.LOGIN_WITH_CAPTCHA;
        mRlPasswordContainer.setVisibility(View.GONE);
        mRlCaptchaContainer.setVisibility(View.VISIBLE);
        mBtnLoginWithCaptcha.setVisibility(View.GONE);
        mBtnLoginWithPassword.setVisibility(View.VISIBLE);
    }

    //跳用户协议页面
    private void toUserAgreementPage() {
        // Shown in a dialog: HintActivity would ask for a session, which this screen doesn't have.
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_agreement_title)
                .setMessage(R.string.user_agreement_content)
                .setPositiveButton("我知道了", null)
                .show();
    }

    /**
     * There are only two modes, so login() treats any value other than LOGIN_WITH_CAPTCHA as
     * password login.
     */
    private enum LoginType {
        LOGIN_WITH_CAPTCHA, LOGIN_WITH_PASSWORD
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise update views
        // of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private class CaptchaCountDownTimer extends CountDownTimer {

        public CaptchaCountDownTimer() {
            // Counts down 60 000 ms in steps of 1 000 ms.
            super(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        }

        public void customStart() {
            // Hides the request button for the whole countdown, so another captcha can't be asked
            // for until onFinish shows it again.
            mBtnGetCaptcha.setVisibility(View.GONE);
            mTvCountDown.setVisibility(View.VISIBLE);
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59 999 ms left shows "59 s", and 1 500 ms shows "1 s".
            mTvCountDown.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            // Runs after 60 s and shows the resend button again. onDestroy cancels the timer if the
            // activity is closed first.
            mBtnGetCaptcha.setVisibility(View.VISIBLE);
            mTvCountDown.setVisibility(View.GONE);
        }
    }
}
