/*
 * Shows the user's meetings in four swipeable tabs: all, verifying, processing and finish.
 * initViewPager builds one MyMeetingFragment per type, each given the current session. It hands
 * them, with the tab titles, to a TabLayoutFragmentAdapter on the ViewPager and links the
 * TabLayout to the pager so tabs and pages move together. The back icon is the only click handled.
 */
package com.zalsabex.tourguider.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.adapter.TabLayoutFragmentAdapter;
import com.zalsabex.tourguider.constant.EMyMeetingType;
import com.zalsabex.tourguider.fragment.MyMeetingFragment;

import java.util.ArrayList;
import java.util.List;

//我的会议页
public class MyMeetingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private TabLayout mTabLayoutMeeting;
    private ViewPager mViewPagerMeeting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_meeting);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mViewPagerMeeting = (ViewPager) findViewById(R.id.my_meeting_viewpager);
        mTabLayoutMeeting = (TabLayout) findViewById(R.id.my_meeting_tabs);
        //添加viewpager
        initViewPager();
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
    }

    private void initViewPager() {
        // Titles and fragments are built in the same order (all, verifying, processing, finish)
        // and passed to the adapter together, so a new tab needs an entry in both lists at the
        // same position.
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.label_my_meeting_tabs_all));
        titles.add(getResources().getString(R.string.label_my_meeting_tabs_verifying));
        titles.add(getResources().getString(R.string.label_my_meeting_tabs_processing));
        titles.add(getResources().getString(R.string.label_my_meeting_tabs_finish));

        for(int i = 0; i < titles.size(); i++) {
            mTabLayoutMeeting.addTab(mTabLayoutMeeting.newTab().setText(titles.get(i)));
        }

        List<Fragment> fragments = new ArrayList<>();
        // mSession must already hold the session when initView runs, because each fragment
        // receives it here.
        fragments.add(MyMeetingFragment.newInstance(EMyMeetingType.ALL, mSession));
        fragments.add(MyMeetingFragment.newInstance(EMyMeetingType.VERIFYING, mSession));
        fragments.add(MyMeetingFragment.newInstance(EMyMeetingType.PROCESSING, mSession));
        fragments.add(MyMeetingFragment.newInstance(EMyMeetingType.FINISH, mSession));
        TabLayoutFragmentAdapter adapter = new TabLayoutFragmentAdapter(getSupportFragmentManager(),
                fragments, titles);

        mViewPagerMeeting.setAdapter(adapter);
        mTabLayoutMeeting.setupWithViewPager(mViewPagerMeeting);
        mTabLayoutMeeting.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
