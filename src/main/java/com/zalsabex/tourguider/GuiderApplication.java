/*
 * Keeps a process-wide singleton of the application, sets up the Umeng social-share SDK, and
 * tracks the list of live BaseActivity screens. BaseActivity.onCreate pushes each screen onto that
 * list so removeAndFinishAll can close them all together.
 */
package com.zalsabex.tourguider;

import android.app.Application;

import com.zalsabex.tourguider.activity.BaseActivity;
import com.zalsabex.tourguider.constant.ShareConstant;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class GuiderApplication extends Application {

    private static GuiderApplication instance;

    private List<BaseActivity> mActivityList;

    {
        // This sits in an instance initializer, so the share keys are registered before onCreate
        // runs and before UMShareAPI.get is called.
        PlatformConfig.setWeixin(ShareConstant.WECHAT_APP_KEY, ShareConstant.WECHAT_SIGN);
        PlatformConfig.setQQZone(ShareConstant.QQ_APP_ID, ShareConstant.QQ_APP_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this line has run.
        instance = this;

        UMShareAPI.get(this);

        mActivityList = new ArrayList<>();
    }

    public void pushActivity(BaseActivity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        if (activity != null) {
            if (mActivityList.contains(activity)) {
                mActivityList.remove(activity);
            }
        }
    }

    /**
     * Each tracked screen is closed through finishDefault, so no slide animation plays, and the
     * list itself is left unchanged.
     */
    public void removeAndFinishAll() {
        for (BaseActivity activity : this.mActivityList) {
            if (activity != null) {
                activity.finishDefault();
            }
        }
    }

    public static GuiderApplication getInstance() {
        return instance;
    }
}
