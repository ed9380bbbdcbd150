/*
 * Collects a contact value and feedback text and posts them to /apps/feedback, together with the
 * client type, the app version and the session's user id. onClick routes the back icon and the
 * submit button. submit checks both fields in order and sends the request only when both are
 * filled. On success a confirmation toast appears and the screen closes; failures show the server
 * message and leave the inputs in place for another try.
 */
package com.zalsabex.tourguider.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.DeviceHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.DeviceInfoVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the back icon and the submit button, both registered in
 * initData after initView binds them.
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private EditText mEditTextContact;
    private EditText mEditTextContent;
    private View mButtonSubmit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_suggestion);

        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mEditTextContact = (EditText)findViewById(R.id.et_contact);
        mEditTextContent = (EditText)findViewById(R.id.et_content);
        mButtonSubmit = findViewById(R.id.button_summit);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(SuggestionActivity.this);
        mButtonSubmit.setOnClickListener(SuggestionActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.button_summit:
                submit();
                break;
        }
    }

    private void onSubmitSuccess() {
        // A toast is not tied to the activity window, so the confirmation stays visible after
        // finish closes the screen.
        Toast.makeText(SuggestionActivity.this, "反馈提交成功", Toast.LENGTH_LONG).show();
        finish();
    }

    private void submit() {
        // Contact is checked first, so with both fields empty only the contact prompt appears;
        // content is checked only once contact has a value.
        if (StringUtil.isNullOrEmpty(mEditTextContact.getText().toString())) {
            showToast("请输入联系方式");
        }
        else if (StringUtil.isNullOrEmpty(mEditTextContent.getText().toString())) {
            showToast("请输入反馈内容");
        }
        else {
            DeviceInfoVo deviceInfoVo = DeviceHelper.getDeviceInfo();
            // When DeviceHelper returns null, a new DeviceInfoVo is filled with fixed values, so
            // the getters below never run on null.
            if (deviceInfoVo == null) {
                deviceInfoVo = new DeviceInfoVo();
                deviceInfoVo.setClientType("Android");
                deviceInfoVo.setAppVersion("1.0.0");
                deviceInfoVo.setClientModel("Android");
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("app_os", deviceInfoVo.getClientType());
            params.put("app_version", deviceInfoVo.getAppVersion());
            // The contact text is sent under the mobile key; it is checked only for being
            // non-empty, not for its format.
            params.put("mobile", mEditTextContact.getText().toString());
            params.put("content", mEditTextContent.getText().toString());
            // Both user_id and the token come from mSession, so a session must exist before submit
            // is tapped.
            params.put("user_id", mSession.getUserId());

            Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
            // Only onSuccess leaves the screen; failure and error keep it open with the message
            // shown.
            DdcdRequestUtil.postJson(
                    "[feedback]",
                    RequestConstant.build("/apps/feedback"),
                    params,
                    headers,

                    new DdcdListener<Object>() {
                        @Override
                        public void onStart(String tag) {

                        }

                        @Override
                        public void onSuccess(Object response, String tag) {
                            onSubmitSuccess();
                        }

                        @Override
                        public void onFailure(int code, String message, String data, String tag) {
                            showToast(message);
                        }

                        @Override
                        public void onFinish(boolean isSuccess, String tag) {

                        }

                        @Override
                        public void onError(String message, String tag) {
                            showToast(message);
                        }
                    });
        }
    }
}
