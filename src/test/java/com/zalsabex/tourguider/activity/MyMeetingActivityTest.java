/*
 * Tests the organiser's meeting list, a four-tab pager whose pages each load a status-filtered
 * list. Rows open the detail screen or refuse while a meeting is under review, each tab shows its
 * own empty hint, and the list reloads after a meeting is created. The tests also cover a revoked
 * session. Helpers tap a tab, find its page through the tag FragmentPagerAdapter gives it, and
 * read row titles once the list has children. Meetings are created straight through the server
 * API, so the screen only has to display them. The last test binds the adapter directly to check
 * an unknown status.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.adapter.MyMeetingListAdapter;
import com.zalsabex.tourguider.vo.MeetingBaseInfoVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyMeetingActivityTest extends AppTest {

    @Test
    public void tabsListTheMeetingsOfEachStatusAndOpenThem() {
        String token = login(ORGANISER_PHONE).getAccessToken();
        // The meeting is created before the activity is built, so the first load already includes
        // it.
        createMeeting(token, "Autumn Tour Briefing");
        MyMeetingActivity activity = Robolectric.buildActivity(MyMeetingActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.my_meeting_tabs);
        assertEquals("全部 审核中 进行中 已结束", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());

        // Only the first row of the all tab is checked, since that tab also holds seeded meetings;
        // the new one comes first.
        assertEquals("Autumn Tour Briefing", rows(activity, 0).get(0));
        // A newly created meeting is under review, so it joins the seeded one in tab 1.
        assertEquals(Arrays.asList("Autumn Tour Briefing", "Spring Product Launch 2027"), rows(activity, 1));
        list(activity, 1).getChildAt(0).performClick();
        assertEquals("会议正在审核中，请稍后进入", ShadowToast.getTextOfLatestToast());
        // A meeting under review shows a toast and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(Arrays.asList("2026 长三角文旅产业峰会"), rows(activity, 2));
        View processing = list(activity, 2).getChildAt(0);
        assertEquals("进行中", ((TextView) processing.findViewById(R.id.tv_meeting_type)).getText().toString());
        assertEquals("6人报名", ((TextView) processing.findViewById(R.id.tv_apply_num)).getText().toString());
        processing.performClick();
        Intent toInfo = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        // The tapped row passes its id, 101, as the meetingId extra that the detail screen reads.
        assertEquals(101, toInfo.getIntExtra("meetingId", 0));
        assertEquals(Arrays.asList("秋季经销商大会"), rows(activity, 3));
    }

    @Test
    public void freshAccountSeesEachTabsEmptyHintAndCanCreateFromAll() {
        String token = login("13900000019").getAccessToken();
        // The fresh phone first gets a person profile; the second login then yields a session
        // taken after the profile exists.
        call("POST", "/users/person", "{\"name\":\"Fresh Organiser\",\"sex\":1}", token);
        token = login("13900000019").getAccessToken();
        MyMeetingActivity activity = Robolectric.buildActivity(MyMeetingActivity.class).setup().get();

        String[] hints = {"您还没有创建会议", "没有审核中的会议", "没有进行中的会议", "没有已结束的会议"};
        // Going from tab 3 down to 0 makes each tap move to a different page, and the loop ends on
        // the all tab, which the next steps use.
        for (int tab = 3; tab >= 0; tab--) {
            View page = page(activity, tab).getView();
            waitFor(() -> page.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
            assertEquals(hints[tab], ((TextView) page.findViewById(R.id.tv_empty_view_hint)).getText().toString());
            // Only the all tab shows the create button.
            assertEquals(tab == 0, page.findViewById(R.id.btn_to_create_meeting).getVisibility() == View.VISIBLE);
        }

        page(activity, 0).getView().findViewById(R.id.btn_to_create_meeting).performClick();
        // Create is started for a result. The meeting is then made through the API, and delivering
        // RESULT_OK by hand is expected to make the tab reload.
        Intent toCreate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateMeetingActivity.class.getName(), toCreate.getComponent().getClassName());
        createMeeting(token, "First Meeting");
        shadowOf(activity).receiveResult(toCreate, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("First Meeting"), rows(activity, 0));
        // Once the tab has a row, its empty view is hidden.
        assertEquals(View.GONE, page(activity, 0).getView().findViewById(R.id.ll_empty_view).getVisibility());

        // Revoking the token on the server makes a freshly built screen's load fail with the
        // expired-login toast.
        call("POST", "/users/logout", null, token);
        Robolectric.buildActivity(MyMeetingActivity.class).setup();
        waitForToast("登录已失效，请重新登录");
    }

    @Test
    public void meetingOfAnUnknownStatusGetsAnEmptyLabel() {
        MyMeetingListAdapter adapter = new MyMeetingListAdapter(RuntimeEnvironment.getApplication());
        MeetingBaseInfoVo meeting = new MeetingBaseInfoVo();
        // A status that the labels do not cover must produce an empty label.
        meeting.setStatus(9);
        adapter.setList(Arrays.asList(meeting));
        // A bare FrameLayout serves as the parent, so no activity or RecyclerView is needed to
        // bind one row.
        MyMeetingListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_meeting_type)).getText().toString());
    }

    private static void createMeeting(String token, String title) {
        // Times are epoch milliseconds, and any code other than 200 fails the test at once.
        assertEquals(200, call("POST", "/meetings", "{\"meeting_subject\":\"" + title + "\",\"address\":\"Hall 1\","
                + "\"meeting_img_url\":\"/images/seed/poster-101\",\"expected_apply_num\":\"20\","
                + "\"start_time\":1900000000000,\"end_time\":1900100000000,\"trip_submit_deadline\":1899000000000}",
                token).getIntValue("code"));
    }

    /** Taps the tab, as a user would, and returns its page once it has a view. */
    private static Fragment page(MyMeetingActivity activity, int tab) {
        ((View) ((TabLayout) activity.findViewById(R.id.my_meeting_tabs)).getTabAt(tab).view).performClick();
        Fragment[] page = new Fragment[1];
        // The found fragment is stored in a one-element array because a lambda can only capture
        // effectively final locals. The wait also needs the page's view, since a fragment can be
        // attached before its view exists.
        waitFor(() -> (page[0] = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.my_meeting_viewpager + ":" + tab)) != null && page[0].getView() != null);
        return page[0];
    }

    private static RecyclerView list(MyMeetingActivity activity, int tab) {
        return page(activity, tab).getView().findViewById(R.id.rv_my_meeting);
    }

    /** The titles of the rows that the tab shows, once its list has loaded. */
    private static List<String> rows(MyMeetingActivity activity, int tab) {
        RecyclerView list = list(activity, tab);
        // The helper waits for at least one row, so it cannot be used on an empty tab; the
        // empty-tab test reads the hint view instead.
        waitFor(() -> list.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_meeting_title)).getText().toString());
        }
        return titles;
    }
}
