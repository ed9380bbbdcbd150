/*
 * Shared base for the app's screens. onCreate registers the screen with GuiderApplication, checks
 * the stored session, and then calls the subclass hooks initView and initData in that order, with
 * the status-bar colour set between them. It also wraps finish, startActivity and
 * startActivityForResult with slide animations, and each has a *Default variant that plays none.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.util.ToastUtil;
import com.zalsabex.tourguider.vo.SessionVo;
import com.githang.statusbar.StatusBarCompat;

public abstract class BaseActivity extends AppCompatActivity {

    private final String TAG_FAKE_STATUS_BAR_VIEW = "tag_fake_status_bar_view";
    private final String TAG_MARGIN_ADDED = "tag_margin_add";

    protected SessionVo mSession;

    protected GuiderApplication mApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = GuiderApplication.getInstance();
        // The screen is registered before the session check, so it is tracked even when
        // validateSession finishes it right away.
        mApplication.pushActivity(this);

        //验证用户权限
        validateSession();
        //设置布局
        initView();

        // The launch and about screens get their own background colour, and every other screen
        // gets white.
        if (this instanceof LaunchActivity) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.launchBackground));
        } else if (this instanceof AboutUsActivity) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.mainBackground));
        } else {
            StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        }

        //设置数据,and 启动任务等
        initData();
    }

    /**
     * These checks apply only when requireSession returns true. A missing session, or a token that
     * SessionHelper rejects, opens LoginActivity and ends this screen. A session with NO_USER_INFO
     * status opens RegisterActivity and ends this screen unless it is HomeActivity; on
     * RegisterActivity itself nothing happens. onCreate carries on to initView and initData in
     * every case.
     */
    protected void validateSession() {
        if (requireSession()) {
            mSession = SessionHelper.getSession();
            if (mSession == null || !SessionHelper.validateToken(mSession.getAccessToken())) {
                //转去登录页面
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // super.finish is used here, so the slide-out animation of this class's finish is
                // skipped.
                super.finish();
            } else if (mSession.getStatus() == ELoginStatus.NO_USER_INFO.code()) {
                //判断用户是否完善信息
                //转去完善信息页面
                if (!(this instanceof RegisterActivity)) {
                    showToast("请完善用户信息");
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);

                    if (!(this instanceof HomeActivity)) {
                        super.finish();
                    }
                }
            }
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Called right after finishing, so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    public void finishDefault() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // The new screen slides in from the right. startActivityDefault skips this.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void startActivityDefault(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void startActivityForResultDefault(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * A subclass returns false here to skip every check in validateSession, which leaves mSession
     * null.
     */
    protected boolean requireSession() {
        return true;
    }

    protected void showToast(String text) {
        ToastUtil.showToast(this, text);
    }
}
