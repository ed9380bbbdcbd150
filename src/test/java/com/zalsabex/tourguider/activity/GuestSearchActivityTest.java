/*
 * Tests the guest search page opened from meeting 101's info screen, reusing
 * MeetingInfoActivityTest's open, search, waitShown, clickGuest and bookCar helpers. openSearch
 * checks the launch intent and builds the page, and closeInto checks the page's result, delivers
 * it to the meeting screen and returns the booked order list as JSON text. One test books two
 * guests and checks the server's record; the other covers booking with nothing selected, a search
 * with no results, and the page opened for assigned guests.
 */
package com.zalsabex.tourguider.activity;

import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.bookCar;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.clickGuest;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.open;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.search;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 23, in its own class: booking changes meeting 101 on this class's server. */
@Config(qualifiers = "h2000dp")
public class GuestSearchActivityTest extends AppTest {

    /** Opens the search page from the meeting's search bar. */
    private static GuestSearchActivity openSearch(MeetingInfoActivity meeting, int bar, int guestType) {
        meeting.findViewById(bar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(meeting).getNextStartedActivityForResult();
        assertEquals(GuestSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        // The page is started for result with request code 1008, carrying the meeting id and the
        // guest type of the meeting screen's current list: 0 at first, and 1 after the
        // assigned-guests label is tapped.
        assertEquals(1008, started.requestCode);
        assertEquals(101, started.intent.getIntExtra("meetingId", 0));
        assertEquals(guestType, started.intent.getIntExtra("guestType", -1));
        return Robolectric.buildActivity(GuestSearchActivity.class, started.intent).setup().get();
    }

    /** Feeds the search page's result back to the meeting screen, as the system would. */
    private static String closeInto(GuestSearchActivity page, MeetingInfoActivity meeting) {
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        // receiveResult gives the meeting screen the page's OK code and result intent, as the
        // system would on return.
        shadowOf(meeting).receiveResult(new Intent(meeting, GuestSearchActivity.class), Activity.RESULT_OK, result);
        // A JSON array of order ids, which is "[]" when nothing was booked.
        return result.getStringExtra("assignedOrderList");
    }

    @Test
    public void searchBookAndReturnTheBookedOrders() {
        MeetingInfoActivity meeting = open(101);
        waitShown(meeting, "张伟", "王芳", "Tom Smith", "陈刚");
        GuestSearchActivity page = openSearch(meeting, R.id.rl_search_bar, 0);

        search(page, "王");
        waitShown(page, "王芳");
        page.findViewById(R.id.ll_select_all_mask).performClick();
        bookCar(page, 1, 0);
        waitShown(page);
        search(page, "张");
        waitShown(page, "张伟");
        clickGuest(page, "张伟");
        bookCar(page, 0, 0);
        waitShown(page);
        assertEquals("选车信息提交成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_cancel).performClick();

        // The returned list holds both bookings' order ids in this order.
        assertEquals("[\"T101002\",\"T101001\"]", closeInto(page, meeting));
        waitShown(meeting, "Tom Smith", "陈刚");
        String token = login(ORGANISER_PHONE).getAccessToken();
        // Queries the meeting's assignment list with a URL-encoded name filter; the first result's
        // car fields record the booking made above.
        JSONObject booked = call("GET", "/meetings/101/assigan?q_name=%E7%8E%8B%E8%8A%B3", null, token)
                .getJSONObject("data").getJSONArray("result").getJSONObject(0);
        assertEquals("奔驰E级", booked.getString("car_model"));
        assertEquals(2, booked.getIntValue("car_type"));
    }

    @Test
    public void searchPageEmptySelectionAndAssignedGuests() {
        MeetingInfoActivity meeting = open(101);
        GuestSearchActivity page = openSearch(meeting, R.id.et_search_text, 0);
        page.findViewById(R.id.btn_book_enabled).performClick();
        assertEquals("请选择嘉宾", ShadowToast.getTextOfLatestToast());
        search(page, "nobody");
        waitFor(() -> page.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
        // Even with nothing booked, backing out finishes with RESULT_OK and an empty list, which
        // closeInto asserts.
        page.onBackPressed();
        assertEquals("[]", closeInto(page, meeting));

        // Switching to the assigned list makes the search bar pass guest type 1.
        meeting.findViewById(R.id.tv_label_guest_assigned).performClick();
        waitFor(() -> MeetingInfoActivityTest.shown(meeting).contains("Anna Lee"));
        GuestSearchActivity assigned = openSearch(meeting, R.id.rl_search_bar, 1);
        assertEquals(View.VISIBLE, assigned.findViewById(R.id.btn_change_itinerary).getVisibility());
        assertEquals(View.GONE, assigned.findViewById(R.id.ll_book_container).getVisibility());
        // The lowercase query still finds "Anna Lee".
        search(assigned, "anna");
        waitShown(assigned, "Anna Lee");
        assigned.findViewById(R.id.tv_cancel).performClick();
        closeInto(assigned, meeting);
    }
}
