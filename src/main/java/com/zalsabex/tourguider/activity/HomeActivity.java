/*
 * Hosts a bottom navigation with two buttons that swap a home fragment and a member fragment
 * inside one container. switchFragment queues a hide of the current fragment and a show-or-add of
 * the target on one shared FragmentTransaction. ensureTransaction creates that transaction lazily,
 * and commitTransactions commits it and clears it. Fragments are looked up by tag first, so each
 * is built once and afterwards only hidden and shown. Back needs two presses within two seconds to
 * close the app.
 */
package com.zalsabex.tourguider.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.fragment.HomeFragment;
import com.zalsabex.tourguider.fragment.MemberFragment;
import com.githang.statusbar.StatusBarCompat;

//首页
public class HomeActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener, MemberFragment.OnFragmentInteractionListener,
        View.OnClickListener {

    private View mBtnNavigationHome;
    private View mBtnNavigationMember;

    // fragment manager
    private FragmentManager mFragmentManager;
    // fragment transaction
    private FragmentTransaction mFragmentTransaction;
    // The current fragment tag
    private String mCurrentFragmentTag = "";
    /**
     * These tags are both the fragment manager lookup keys and the cases in getFragment, so a new
     * tab needs a new tag handled in both places.
     */
    private final String FRAGMENT_TAG_HOME = "home_fragment_tag";
    private final String FRAGMENT_TAG_MEMBER = "member_fragment_tag";

    //是否已按过一次返回键
    private boolean mBackPressedOnce = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_home);
        mBtnNavigationHome = findViewById(R.id.nb_home);
        mBtnNavigationMember = findViewById(R.id.nb_member);
    }

    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        //默认选中
        mBtnNavigationHome.setSelected(true);
        // Must run after mFragmentManager is set above, since switchFragment reaches it through
        // attachFragment and ensureTransaction.
        switchFragment(FRAGMENT_TAG_HOME);
        mBtnNavigationHome.setOnClickListener(this);
        mBtnNavigationMember.setOnClickListener(this);
    }

    @Override
    protected boolean requireSession() {
        // Stores the session in mSession as a side effect; getFragment later hands that value to
        // both fragments.
        mSession = SessionHelper.getSession();
        return mSession != null && mSession.getStatus() == ELoginStatus.NO_USER_INFO.code();
    }

    private void switchFragment(String fragmentTag) {
        // Tapping the tab that is already showing does nothing. Example: from home, tapping member
        // queues hide(home) and add(member), commits, and records member. Tapping home next finds
        // home hidden and queues show(home).
        if (!TextUtils.equals(mCurrentFragmentTag, fragmentTag)) {
            // On the first call mCurrentFragmentTag is still empty, so there is nothing to hide.
            if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
                detachFragment(mCurrentFragmentTag);
            }
            attachFragment(R.id.fragment_container, fragmentTag);
            mCurrentFragmentTag = fragmentTag;
            commitTransactions();
        }
    }

    protected FragmentTransaction ensureTransaction() {
        // One transaction is reused for the hide and the show of a single switch, so both take
        // effect in one commit; TRANSIT_NONE turns off the switch animation.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }

        return mFragmentTransaction;
    }

    protected void attachFragment(int layout, String tag) {
        // A fragment added earlier under this tag is shown again; getFragment builds one only the
        // first time.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getFragment(tag);
        }
        if (fragment != null) {
            // A fragment that is already added and visible needs no operation, so no transaction
            // is started for it.
            if (fragment.isHidden()) {
                ensureTransaction();
                mFragmentTransaction.show(fragment);
            } else if (!fragment.isAdded()) { // add to the fragment container if needed
                ensureTransaction();
                mFragmentTransaction.add(layout, fragment, tag);
            }
        }
    }

    protected void detachFragment(String tag) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        // Hiding keeps the fragment added with its state, which is why attachFragment later takes
        // the isHidden branch instead of adding a second copy.
        if (fragment != null && !fragment.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.hide(fragment);
        }
    }

    protected void commitTransactions() {
        // Nothing is committed when no operation was queued. commitAllowingStateLoss avoids the
        // exception a plain commit throws after the activity's state is saved, though this switch
        // may then be lost on restore. Clearing the field makes the next switch begin a new
        // transaction, because a committed one can't be reused.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
        }
    }

    private Fragment getFragment(String tag) {
        Fragment fragment = null;
        // Returns null for an unknown tag, and attachFragment then queues nothing.
        if (TextUtils.equals(FRAGMENT_TAG_HOME, tag)) {
            fragment = HomeFragment.newInstance(mSession);
        } else if (TextUtils.equals(FRAGMENT_TAG_MEMBER, tag)) {
            fragment = MemberFragment.newInstance(mSession);
        }
        return fragment;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nb_home:
                mBtnNavigationHome.setSelected(true);
                mBtnNavigationMember.setSelected(false);
                // Each tab also sets the status bar colour: white for home, and the member page
                // background colour for member.
                StatusBarCompat.setStatusBarColor(this,
                        Color.WHITE);
                switchFragment(FRAGMENT_TAG_HOME);
                break;
            case R.id.nb_member:
                mBtnNavigationHome.setSelected(false);
                mBtnNavigationMember.setSelected(true);
                StatusBarCompat.setStatusBarColor(this,
                        this.getResources().getColor(R.color.homePageMineBackground));
                switchFragment(FRAGMENT_TAG_MEMBER);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only sets the flag and shows a toast, and the posted runnable clears it
        // 2000 ms later. A second press within that window exits, while a later press starts over.
        if (!mBackPressedOnce) {
            mBackPressedOnce = true;
            showToast("再点一次返回将退出陆单");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressedOnce = false;
                }
            }, 2000);
        } else {
            // Finishes this activity, then asks the application object to finish all the others.
            finishDefault();
            mApplication.removeAndFinishAll();
        }
    }

}
