/*
 * Drives the itinerary screen end to end against the test server. Each test logs the organiser in,
 * opens the screen with a search key or types one, idles the main looper until the rows match, and
 * then checks the server's copy through direct calls. Pages the screen starts are never launched
 * for real: their intents are taken from the shadow, built by hand and clicked through. Their
 * results are then fed back with receiveResult.
 */
package com.zalsabex.tourguider.activity;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Each test works on its own guests, so the order of the tests does not matter. A tall screen shows every row. */
@Config(qualifiers = "h1200dp")
public class ChangeItineraryActivityTest extends AppTest {

    private static ChangeItineraryActivity open(String searchKey) {
        // open(null) puts the extra with a null value; the first test then searches by typing
        // instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeItineraryActivity.class);
        intent.putExtra("searchKey", searchKey);
        return Robolectric.buildActivity(ChangeItineraryActivity.class, intent).setup().get();
    }

    /** The text of one view in every row that the list shows. */
    private static List<String> column(Activity activity, int viewId) {
        // Only rows attached as children are read, in child order; a row scrolled out would be
        // missed, which is why the class asks for a tall screen.
        RecyclerView list = activity.findViewById(R.id.rv_itinerary);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static void tapInFirstRow(Activity activity, int buttonId) {
        // Child 0 is the first attached row. Every caller first waits until the list holds exactly
        // one row, so this is the row under test.
        RecyclerView list = activity.findViewById(R.id.rv_itinerary);
        list.getChildAt(0).findViewById(buttonId).performClick();
    }

    private static void search(Activity activity, String text) {
        // onEditorAction with IME_ACTION_SEARCH calls the field's editor listener as the
        // keyboard's search key would, so the submit path runs and not only the text change.
        EditText field = activity.findViewById(R.id.et_search_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static IntentForResult waitForStart(Activity activity) {
        // The one-element array lets the lambda keep the intent it polled.
        // getNextStartedActivityForResult takes each start off the shadow's queue, so a later call
        // does not see the same one.
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Runs HintActivity as started, taps its button or back arrow, and hands its result back. */
    private static void returnFromHint(Activity activity, IntentForResult hint, int viewId) {
        // The hint page must come from request code 1013. It is built from the very intent the
        // screen sent, so it sees the same extras.
        assertEquals(HintActivity.class.getName(), hint.intent.getComponent().getClassName());
        assertEquals(1013, hint.requestCode);
        HintActivity hintActivity = Robolectric.buildActivity(HintActivity.class, hint.intent).setup().get();
        hintActivity.findViewById(viewId).performClick();
        assertTrue(hintActivity.isFinishing());
        // receiveResult hands the code and data the hint page set to the screen's
        // onActivityResult, as the framework would after the page finished.
        shadowOf(activity).receiveResult(hint.intent,
                shadowOf(hintActivity).getResultCode(), shadowOf(hintActivity).getResultIntent());
    }

    /** Gives a request that should not have been sent time to come back. */
    private static void settle() {
        // waitFor keeps idling the main looper through these 300 ms, so a request that should not
        // have been sent has time to answer and change the view.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private static JSONArray serverTrips(String token, String phone) {
        // Reads the server's orders for one phone directly, so the checks do not depend on what
        // the screen shows.
        return call("GET", "/meetings/guest/trip?q_name=" + phone, null, token)
                .getJSONObject("data").getJSONArray("order_list");
    }

    private static String resultCount(Activity activity) {
        TextView count = activity.findViewById(R.id.tv_result_count);
        // A hidden count reads as "", so one equality checks both that the count is gone and what
        // it says when shown.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void searchesByTypingByExtraAndThroughTheSearchPage() {
        login(ORGANISER_PHONE);
        ChangeItineraryActivity activity = open(null);
        // Three guests share this name, so the count line reads 3.
        search(activity, "张伟");
        waitFor(() -> column(activity, R.id.tv_guest_name).size() == 3);
        assertEquals(Arrays.asList("张伟", "张伟", "张伟"), column(activity, R.id.tv_guest_name));
        assertEquals("搜索到3条结果", resultCount(activity));
        search(activity, "李娜");
        waitFor(() -> column(activity, R.id.tv_car_info).equals(singletonList("别克GL8 沪A12345")));

        // Tapping the field does not edit in place; it opens the search page with request code
        // 1003.
        activity.findViewById(R.id.et_search_text).performClick();
        IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonSearchActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(1003, page.requestCode);
        // The search page finishes as soon as it searches, and its result makes the screen search
        // again with the returned text.
        CommonSearchActivity searchPage = Robolectric.buildActivity(CommonSearchActivity.class, page.intent).setup().get();
        search(searchPage, "Tom");
        assertTrue(searchPage.isFinishing());
        shadowOf(activity).receiveResult(page.intent,
                shadowOf(searchPage).getResultCode(), shadowOf(searchPage).getResultIntent());
        waitFor(() -> column(activity, R.id.tv_guest_name).equals(singletonList("Tom Smith")));
        assertEquals("搜索到1条结果", resultCount(activity));
        // the row that showed 李娜's car shows none for Tom, who has none yet
        assertEquals(singletonList(""), column(activity, R.id.tv_car_info));

        // A blank search on the page keeps the list.
        activity.findViewById(R.id.et_search_text).performClick();
        page = shadowOf(activity).getNextStartedActivityForResult();
        searchPage = Robolectric.buildActivity(CommonSearchActivity.class, page.intent).setup().get();
        // Nothing visible changes that could be waited on, so settle gives any request time to
        // come back before the list is checked.
        search(searchPage, "");
        shadowOf(activity).receiveResult(page.intent,
                shadowOf(searchPage).getResultCode(), shadowOf(searchPage).getResultIntent());
        settle();
        assertEquals(singletonList("Tom Smith"), column(activity, R.id.tv_guest_name));

        // A phone number as the key finds the guest it belongs to and also appears in the search
        // field.
        ChangeItineraryActivity byPhone = open("13900000004");
        waitFor(() -> column(byPhone, R.id.tv_guest_name).equals(singletonList("李娜")));
        assertEquals("13900000004", ((TextView) byPhone.findViewById(R.id.et_search_text)).getText().toString());
    }

    @Test
    public void cancelAsksFirstThenDeletesTheOrderAndSearchesAgain() {
        String token = login(ORGANISER_PHONE).getAccessToken();
        ChangeItineraryActivity activity = open("陈刚");
        waitFor(() -> column(activity, R.id.tv_guest_name).equals(singletonList("陈刚")));

        // Cancelling in the dialog must close it and send nothing: no page starts, and the server
        // still holds one trip for that phone.
        tapInFirstRow(activity, R.id.btn_cancel_itinerary);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, serverTrips(token, "13900000006").size());

        // Confirming leads to the hint page. Once it is dismissed the list is empty, the empty
        // view shows, the count is hidden and the server holds no trip.
        tapInFirstRow(activity, R.id.btn_cancel_itinerary);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit).performClick();
        returnFromHint(activity, waitForStart(activity), R.id.btn_action);
        waitFor(() -> column(activity, R.id.tv_guest_name).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals("", resultCount(activity));
        assertEquals(0, serverTrips(token, "13900000006").size());
    }

    @Test
    public void changeRefusesMissingFieldsThenPutsTheNumberAndPickedTime() {
        String token = login(ORGANISER_PHONE).getAccessToken();
        ChangeItineraryActivity activity = open("13900000002");
        waitFor(() -> column(activity, R.id.tv_guest_name).equals(singletonList("王芳")));

        // The dialog checks the trip number before the time and stays open on each refusal, as the
        // two toasts show in turn.
        tapInFirstRow(activity, R.id.btn_change_itinerary);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View submit = dialog.findViewById(R.id.btn_dialog_submit);
        submit.performClick();
        assertEquals("请输入航班号/高铁车次", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_trip_number)).setText("G1234");
        submit.performClick();
        assertEquals("请选择预计到达时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_trip_time).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The pickers count months from 1, so month 1 is shown as 01 and matches Calendar.JANUARY
        // below, which is 0.
        int[] values = {2027, 1, 20, 9, 45};
        String[] tags = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < tags.length; i++) {
            ((NumberPicker) picker.findViewWithTag(tags[i])).setValue(values[i]);
        }
        picker.findViewWithTag("submit").performClick();
        assertEquals("2027.01.20 09:45", ((TextView) dialog.findViewById(R.id.tv_trip_time)).getText().toString());
        submit.performClick();
        assertFalse(dialog.isShowing());

        // This time the hint page is left by its back arrow; the row then shows the new number and
        // time.
        returnFromHint(activity, waitForStart(activity), R.id.iv_back);
        waitFor(() -> column(activity, R.id.tv_trip_num).equals(singletonList("G1234")));
        assertEquals(singletonList("2027.01.20 09:45"), column(activity, R.id.tv_trip_time));
        Calendar time = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the expected value is exactly
        // 09:45:00.000 in the JVM's default time zone.
        time.clear();
        time.set(2027, Calendar.JANUARY, 20, 9, 45);
        JSONObject held = serverTrips(token, "13900000002").getJSONObject(0);
        assertEquals("G1234", held.getString("trip_number"));
        assertEquals(time.getTimeInMillis(), held.getLongValue("trip_time"));
    }

    @Test
    public void serverRefusalsShowTheServersMessageAndKeepTheList() {
        String token = login(ORGANISER_PHONE).getAccessToken();
        ChangeItineraryActivity activity = open("Bob");
        waitFor(() -> column(activity, R.id.tv_guest_name).equals(singletonList("Bob Chen")));

        // The order goes elsewhere while the list still shows it.
        call("DELETE", "/meetings/guest/trip?order_no=T103002", null, token);
        tapInFirstRow(activity, R.id.btn_cancel_itinerary);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit).performClick();
        waitForToast("订单不存在：T103002");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After a server-side logout the app still holds a token the server rejects, so the search
        // fails with the re-login message and the old row stays.
        call("POST", "/users/logout", null, token);
        search(activity, "张伟");
        waitForToast("登录已失效，请重新登录");
        assertEquals(singletonList("Bob Chen"), column(activity, R.id.tv_guest_name));
    }
}
