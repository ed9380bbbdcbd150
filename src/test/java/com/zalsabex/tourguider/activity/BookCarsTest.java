/*
 * Books cars for one meeting's guests in two rounds and checks the screen after each: the
 * unassigned list shrinks, and a direct server query shows the car stored for one booked guest.
 */
package com.zalsabex.tourguider.activity;

import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.bookCar;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.clickGuest;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.open;
import static com.zalsabex.tourguider.activity.MeetingInfoActivityTest.waitShown;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 22, in its own class: booking changes meeting 101 on this class's server. */
@Config(qualifiers = "h2000dp")
public class BookCarsTest extends AppTest {

    @Test
    public void bookSelectedGuestsThenEveryoneLeft() {
        MeetingInfoActivity activity = open(101);
        waitShown(activity, "张伟", "王芳", "Tom Smith", "陈刚");

        // Only the two ticked guests are booked; the other two stay in the unassigned list.
        clickGuest(activity, "王芳");
        clickGuest(activity, "Tom Smith");
        bookCar(activity, 1, 2);
        waitShown(activity, "张伟", "陈刚");
        assertEquals("选车信息提交成功", ShadowToast.getTextOfLatestToast());
        // The query runs outside the app with a fresh organiser token and finds the booked guest
        // by name.
        JSONObject booked = call("GET", "/meetings/101/assigan?q_name=Tom", null, login(ORGANISER_PHONE).getAccessToken())
                .getJSONObject("data").getJSONArray("result").getJSONObject(0);
        assertEquals("宝马5系", booked.getString("car_model"));
        assertEquals(2, booked.getIntValue("car_type"));
        assertEquals("沪B89012", booked.getString("plate_number"));

        // 拼车's 别克GL8, whose name a 专车 car shares
        activity.findViewById(R.id.ll_select_all_mask).performClick();
        // Select-all has ticked every remaining guest, so this booking empties the unassigned
        // list.
        bookCar(activity, 0, 0);
        waitShown(activity);
        activity.findViewById(R.id.tv_label_guest_assigned).performClick();
        // The assigned tab now lists every guest, including ones booked before this test; a name
        // listed twice is two guests.
        waitShown(activity, "张伟", "王芳", "Tom Smith", "李娜", "Anna Lee", "陈刚", "张伟");
        activity.findViewById(R.id.tv_label_guest_unassigned).performClick();
        waitShown(activity, "所有嘉宾都已分配车辆");
    }
}
