/*
 * Runs the settings screen: back navigation, an update check, a link to the feedback screen, a
 * rating item and logout. onClick dispatches each tap by view id. Logout posts an empty JSON body
 * with the session's access token to /users/logout, and the request's finish callback clears the
 * stored session and reopens the home screen.
 */
package com.zalsabex.tourguider.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for every item, registered in initData; this relies on initView
 * having bound those views first.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvBack;

    // 检查更新
    private RelativeLayout mItemCheckUpdate;
    // 意见反馈
    private RelativeLayout mItemSuggestion;
    // 评分
    private RelativeLayout mItemScore;
    // logout
    private View mButtonLogout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_setting);

        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mItemCheckUpdate = (RelativeLayout)findViewById(R.id.item_check_update);
        mItemSuggestion = (RelativeLayout)findViewById(R.id.item_suggestion);
        mItemScore = (RelativeLayout)findViewById(R.id.item_score);
        mButtonLogout = findViewById(R.id.button_logout);

    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(SettingActivity.this);
        mItemCheckUpdate.setOnClickListener(SettingActivity.this);
        mItemSuggestion.setOnClickListener(SettingActivity.this);
        mItemScore.setOnClickListener(SettingActivity.this);
        mButtonLogout.setOnClickListener(SettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch(v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.item_check_update:
                checkForUpdate();
                break;
            case R.id.item_suggestion:
                toSuggestionPage();
                break;
            case R.id.item_score:
                score();
                break;
            case R.id.button_logout:
                logout();
                break;
        }
    }

    private void checkForUpdate() {
        // Reports the client as current with a fixed message; no request is made.
        showToast("您的客户端是最新的版本");
    }

    private void toSuggestionPage() {
        // Opens the feedback screen on top, so this screen stays in the back stack and reappears
        // when that one finishes.
        Intent intent = new Intent(SettingActivity.this, SuggestionActivity.class);
        startActivity(intent);
    }

    private void score() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("您的手机上没有安装应用市场");
        }
    }

    private void logout() {
        // The body is empty, so the access token in the header is the only user data sent.
        Map<String, Object> params = new HashMap<String, Object>();

        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        // onSuccess does nothing itself; local cleanup happens in onFinish. Because onFinish
        // ignores isSuccess, the session is cleared whenever that callback runs, whatever the
        // server answered.
        DdcdRequestUtil.postJson(
                "[logout]",
                RequestConstant.build("/users/logout"),
                params,
                headers,

                new DdcdListener<Object>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(Object response, String tag) {

                    }

                    @Override
                    public void onFailure(int code, String message, String data, String tag) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish(boolean isSuccess, String tag) {
                        onLogoutFinish();
                    }

                    @Override
                    public void onError(String message, String tag) {
                        showToast(message);
                    }
                });
    }

    private void onLogoutFinish() {
        // Removes the session before starting the home screen so that screen opens without one,
        // then finishes so that Back does not return here.
        SessionHelper.removeSession();
        Intent backToHome = new Intent(this, HomeActivity.class);
        startActivity(backToHome);
        finish();
    }
}
