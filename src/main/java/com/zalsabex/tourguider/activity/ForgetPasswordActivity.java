/*
 * Resets a forgotten password in two network steps. The first requests a captcha for the entered
 * phone number. The second sends that phone as the account, together with the captcha and the
 * AES-encrypted new password. Views are bound in initView and wired to this activity's click
 * handler in initData, so initData relies on initView having run first. A successful captcha
 * request starts a one-minute countdown that hides the captcha button until it expires, and a
 * successful reset closes the screen. Failures and errors from either request only appear as
 * toasts.
 */
package com.zalsabex.tourguider.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ECaptchaType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.util.AESUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private EditText mEtPhone;
    private EditText mEtCaptcha;
    private EditText mEtNewPassword;
    private View mBtnGetCaptcha;
    private View mBtnSubmit;
    private TextView mTvCountDown;
    private CaptchaCountDownTimer mCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_password);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mBtnGetCaptcha = findViewById(R.id.btn_get_captcha);
        mBtnSubmit = findViewById(R.id.button_submit);
        mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
    }

    @Override
    protected boolean requireSession() {
        // Returns false, declaring that this screen does not need a logged-in session; neither
        // request here sends an access token.
        return false;
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        mBtnGetCaptcha.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Dispatches by view id; any id other than the three wired in initData does nothing.
        switch (viewId) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_get_captcha:
                getCaptcha();
                break;
            case R.id.button_submit: {
                submit();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * get captcha timer
     */
    private class CaptchaCountDownTimer extends CountDownTimer {

        public CaptchaCountDownTimer() {
            // Runs for one minute in total and ticks once per second.
            super(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        }

        /**
         * Swaps the captcha button for the countdown label before starting, so another captcha
         * cannot be requested while the timer runs; onFinish swaps them back.
         */
        public void customStart() {
            mBtnGetCaptcha.setVisibility(View.GONE);
            mTvCountDown.setVisibility(View.VISIBLE);
            start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division, e.g. 42300 ms remaining displays "42
            // s".
            mTvCountDown.setText((millisUntilFinished / 1000) + " s");
        }

        @Override
        public void onFinish() {
            mBtnGetCaptcha.setVisibility(View.VISIBLE);
            mTvCountDown.setVisibility(View.GONE);
        }
    }

    private void getCaptcha() {
        Map<String, Object> params = new HashMap<>();
        // The phone text is sent exactly as typed, with no local format check.
        params.put("phone", mEtPhone.getText().toString());
        // Selects the reset-password captcha type for this request.
        params.put("code", ECaptchaType.RESET_PASSWORD.code());

        Map<String, String> headers = new CustomHeader().build();
        DdcdRequestUtil.postJson("[get captcha]", RequestConstant.build("/apps/captcha"), params, headers, new DdcdListener<Object>() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object response, String tag) {
                // A fresh timer is created for each successful request; because the button stays
                // hidden during the countdown, this path runs only one timer at a time.
                mCountDownTimer = new CaptchaCountDownTimer();
                mCountDownTimer.customStart();
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        });
    }

    private void submit() {
        String encPwd = null;
        try {
            // The new password is encrypted on the device, so only the ciphertext goes into the
            // request body.
            encPwd = AESUtils.getInstance().encrypt(mEtNewPassword.getText().toString());
        } catch (Exception e) {
            showToast("内部错误，请重试");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The phone field is also used as the account identifier for the reset.
        params.put("account", mEtPhone.getText().toString());
        params.put("captcha", mEtCaptcha.getText().toString());
        params.put("password", encPwd);

        Map<String, String> headers = new CustomHeader().build();
        DdcdRequestUtil.postJson("[reset password]", RequestConstant.build("/users/resetpwd"), params, headers, new DdcdListener<Object>() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object response, String tag) {
                showToast("重置密码成功");
                // Closing on success returns the user to the previous screen.
                finish();
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        });
    }
}
