/*
 * Collects profile details for either a company or a person and posts them as JSON to the server
 * with the current session's access token, then moves on to the home or login screen. initView
 * binds the views, and initData wires every click to onClick and builds the gender picker. onClick
 * routes taps to mode switching, the picker or save. save picks the endpoint from whichever mode
 * button is selected. Both request callbacks end in onRegisterSuccess on success, or in a toast
 * with the server message otherwise.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.EGender;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.util.AESUtils;
import com.zalsabex.tourguider.util.MappingUtil;
import com.zalsabex.tourguider.vo.SessionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for all five clickable views, so onClick tells them apart only by
 * view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private Button mBtnSave;
    private View mBtnCompanyRegister;
    private View mBtnPersonRegister;
    private LinearLayout mLlCompanyInfoContainer;
    private LinearLayout mLlPersonInfoContainer;
    private OptionsPickerView mPvGenderPicker;
    // 性别
    private int mSelectedGender = EGender.MALE.code();
    /**
     * Picker rows in order: index 0 is the male label and index 1 the female label, both loaded
     * from string resources in initData.
     */
    private List<String> mGenderList;
    private String mMaleStr;
    private String mFemaleStr;

    // 公司
    private EditText mEtCompanyName;
    private EditText mEtCreditCode;
    private EditText mEtPassword;
    private EditText mEtRealName;
    private EditText mEtPosition;
    // 个人
    private TextView mTvGender;
    private EditText mEtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The layout must be set before the lookups below, because findViewById searches the
        // current content view and would otherwise return null.
        setContentView(R.layout.activity_register);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnCompanyRegister = findViewById(R.id.company_register);
        mBtnPersonRegister = findViewById(R.id.person_register);
        mLlCompanyInfoContainer = (LinearLayout) findViewById(R.id.company_info_container);
        mLlPersonInfoContainer = (LinearLayout) findViewById(R.id.person_info_container);
        mEtCompanyName = (EditText) findViewById(R.id.et_company_name);
        mEtCreditCode = (EditText) findViewById(R.id.et_credit_code);
        mEtRealName = (EditText) findViewById(R.id.et_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPosition = (EditText) findViewById(R.id.et_position);
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mTvGender = (TextView) findViewById(R.id.tv_gender);
    }

    @Override
    protected void initData() {
        // Caches the session so the request methods can read its access token; everything below
        // relies on initView having already bound each view field.
        mSession = SessionHelper.getSession();
        mIvBack.setOnClickListener(RegisterActivity.this);
        mBtnSave.setOnClickListener(RegisterActivity.this);
        mBtnCompanyRegister.setOnClickListener(RegisterActivity.this);
        mBtnPersonRegister.setOnClickListener(RegisterActivity.this);
        mTvGender.setOnClickListener(RegisterActivity.this);
        // Company mode is the starting state: save treats anything but a selected person button as
        // a company registration.
        mBtnCompanyRegister.setSelected(true);

        mGenderList = new ArrayList<>();
        mMaleStr = getResources().getString(R.string.label_register_gender_male);
        mFemaleStr= getResources().getString(R.string.label_register_gender_female);
        mGenderList.add(mMaleStr);
        mGenderList.add(mFemaleStr);
        // The callback maps the chosen row back to a gender by comparing label strings. For
        // example, tapping the second row gives options1 = 1, mFemaleStr matches, the label shows
        // the female text and mSelectedGender becomes the FEMALE code.
        mPvGenderPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (mMaleStr.equals(mGenderList.get(options1))) {
                    mTvGender.setText(mMaleStr);
                    mSelectedGender = EGender.MALE.code();
                }
                else if (mFemaleStr.equals(mGenderList.get(options1))) {
                    mTvGender.setText(mFemaleStr);
                    mSelectedGender = EGender.FEMALE.code();
                }
            }
        }).build();
        // Hands the picker the same list that the callback indexes with options1, so row positions
        // and list entries line up.
        mPvGenderPicker.setPicker(mGenderList);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; any id not wired in initData falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.company_register:
                switchToCompanyMode();
                break;
            case R.id.person_register:
                switchToPersonMode();
                break;
            case R.id.tv_gender:
                chooseGender();
                break;
            case R.id.btn_save:
                save();
                break;
            default:
                break;
        }
    }

    private void chooseGender() {
        mPvGenderPicker.show();
    }

    /**
     * Both mode methods keep exactly one container visible and exactly one mode button selected;
     * save depends on the person button's selected state to choose the endpoint.
     */
    private void switchToCompanyMode() {
        mLlPersonInfoContainer.setVisibility(View.GONE);
        mLlCompanyInfoContainer.setVisibility(View.VISIBLE);
        mBtnCompanyRegister.setSelected(true);
        mBtnPersonRegister.setSelected(false);
    }

    private void switchToPersonMode() {
        mLlPersonInfoContainer.setVisibility(View.VISIBLE);
        mLlCompanyInfoContainer.setVisibility(View.GONE);
        mBtnCompanyRegister.setSelected(false);
        mBtnPersonRegister.setSelected(true);
    }

    private void save() {
        // Uses person mode only when the person button is selected, so both the initial state and
        // any company tap lead to the company endpoint.
        if (mBtnPersonRegister.isSelected()) {
            registerAPerson();
        }
        else {
            registerACompany();
        }
    }

    private void registerAPerson() {
        // Sends the nickname, plus a sex value that MappingUtil derives from the gender label
        // currently shown in mTvGender.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", mEtNickname.getText().toString());
        params.put("sex", MappingUtil.getGender(mTvGender.getText().toString()));

        // The token comes from the session cached in initData, so that session must be non-null by
        // the time save runs.
        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        // Success moves on through onRegisterSuccess; both failure paths only show the message and
        // leave the form as it is, so the user can edit and tap save again.
        DdcdRequestUtil.postJson(
                "[complete person info]",
                RequestConstant.build("/users/person"),
                params,
                headers,

                new DdcdListener<Object>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(Object response, String tag) {
                        onRegisterSuccess();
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

    private void registerACompany() {
        String encPwd = null;
        try {
            // The password is AES-encrypted through AESUtils before it is put into the request.
            encPwd = AESUtils.getInstance().encrypt(mEtPassword.getText().toString());
        }
        catch (Exception e) {
            showToast("内部错误，请重试");
            return;
        }

        // The values are the raw text of each input, sent under the snake_case keys listed here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("company_name", mEtCompanyName.getText().toString());
        params.put("credit_code", mEtCreditCode.getText().toString());
        params.put("password", encPwd);
        params.put("real_name", mEtRealName.getText().toString());
        params.put("position", mEtPosition.getText().toString());

        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        // Same callback pattern as the person request: success leads to onRegisterSuccess, while
        // failure and error show the message.
        DdcdRequestUtil.postJson(
                "[complete company info]",
                RequestConstant.build("/users/company"),
                params,
                headers,

                new DdcdListener<Object>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(Object response, String tag) {
                        onRegisterSuccess();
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

    private void onRegisterSuccess() {
        // Reads the session again instead of using mSession, so it reflects whatever SessionHelper
        // holds after the request returns.
        SessionVo currentSession = SessionHelper.getSession();
        if (currentSession != null) {
            // Marks the stored session as logged in and writes it back before opening the home
            // screen, so that screen sees the updated status.
            currentSession.setStatus(ELoginStatus.LOGIN_SUCCESS.code());
            SessionHelper.setSession(currentSession);

            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
            startActivity(intent);
            finishDefault();
        }
        else {
            // With no session there is nothing to mark, so the user goes to the login screen
            // instead; either branch finishes this screen.
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
            finishDefault();
        }
    }
}
