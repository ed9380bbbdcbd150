/*
 * Tests the meeting detail screen against seeded meetings 101 to 103 and an unknown id, 999.
 * Package-private static helpers open a logged-in detail screen, read the guest RecyclerView's
 * rows, tap a row, run a search and book a car through the picker dialog. Row reading relies on
 * each child holding either a guest name view or, when the list is empty, a single hint view.
 * Sharing goes through a dialog and then a permission request, whose answer is fed back by hand
 * before the send Intent is recorded.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so every guest row is laid out below the header. */
@Config(qualifiers = "h2000dp")
public class MeetingInfoActivityTest extends AppTest {

    /** Logs in, opens the meeting and waits for its detail and first guest list. */
    static MeetingInfoActivity open(int meetingId) {
        login(ORGANISER_PHONE);
        // The id travels as the int extra meetingId, the same extra MyMeetingActivity puts on the
        // Intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingInfoActivity.class)
                .putExtra("meetingId", meetingId);
        MeetingInfoActivity activity = Robolectric.buildActivity(MeetingInfoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_guest);
        // Both conditions are needed: the apply count comes from the meeting detail and the rows
        // come from the guest list, and the two may arrive in either order.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_apply_num)).length() > 0 && list.getChildCount() > 0);
        return activity;
    }

    /** The guest names shown in the list, or the empty view's hint as the only entry. */
    static List<String> shown(Activity activity) {
        // Idling first lets posted adapter updates lay out before children are read; only laid-out
        // children are counted, which is why the class asks for a tall screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_guest);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_guest_name);
            // A row without a guest name view is read as the empty view, so an empty list yields a
            // one-element list holding its hint.
            names.add(name != null ? name.getText().toString()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.tv_empty_view_hint)).getText().toString());
        }
        return names;
    }

    static void waitShown(Activity activity, String... expected) {
        // The comparison is between lists, so the rows must match the expected names in both
        // content and order.
        waitFor(() -> shown(activity).equals(Arrays.asList(expected)));
    }

    static void clickGuest(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_guest);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tv_guest_name);
            // contentEquals compares with the CharSequence without converting it; the first
            // matching row is the one clicked.
            if (view != null && name.contentEquals(view.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here keeps a missing row from passing silently as a click that did nothing.
        throw new AssertionError("no row " + name);
    }

    static void search(Activity activity, String key) {
        TextView field = activity.findViewById(R.id.et_search_text);
        field.setText(key);
        // The search fires the way the keyboard's search key would, through the editor action
        // rather than a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Books the selected guests: waits for the car picker, picks type and car, confirms. */
    static void bookCar(Activity activity, int type, int car) {
        activity.findViewById(R.id.btn_book_enabled).performClick();
        // The wait also requires the options1 wheel, so a dialog that is showing but not yet
        // filled is never used.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("options1") != null);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(type);
        ((NumberPicker) picker.findViewWithTag("options2")).setValue(car);
        // type was set on the first wheel and car on the second; submit confirms the choice.
        picker.findViewWithTag("submit").performClick();
    }

    @Test
    public void detailShowsTheMeeting() {
        MeetingInfoActivity activity = open(101);

        assertEquals("2026 长三角文旅产业峰会", ((TextView) activity.findViewById(R.id.tv_meeting_title)).getText().toString());
        assertEquals("上海市浦东新区滨江大道 2727 号", ((TextView) activity.findViewById(R.id.tv_meeting_address)).getText().toString());
        assertEquals("6人", ((TextView) activity.findViewById(R.id.tv_apply_num)).getText().toString());
        // Expected dates go through the same DateUtil formatter the screen uses, so the check does
        // not hinge on how the machine formats dates.
        assertEquals(DateUtil.formatCommonDateStr(1797469200000L) + "-" + DateUtil.formatCommonDateStr(1797674400000L),
                ((TextView) activity.findViewById(R.id.tv_meeting_period)).getText().toString());
    }

    @Test
    public void guestListsTabsSearchAndAssignedGuestOpensChangeItinerary() {
        MeetingInfoActivity activity = open(101);
        // The unassigned tab is shown first. Because "tom" finds "Tom Smith", the search ignores
        // case.
        waitShown(activity, "张伟", "王芳", "Tom Smith", "陈刚");
        search(activity, "tom");
        waitShown(activity, "Tom Smith");
        search(activity, "赵");
        // A search with no hits leaves only the empty view's hint as a row.
        waitShown(activity, "没有找到相关嘉宾");

        activity.findViewById(R.id.tv_label_guest_assigned).performClick();
        // Switching to the assigned tab clears the search field.
        assertEquals("", ((TextView) activity.findViewById(R.id.et_search_text)).getText().toString());
        waitShown(activity, "李娜", "Anna Lee", "张伟");
        clickGuest(activity, "李娜");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeItineraryActivity.class.getName(), next.getComponent().getClassName());
        // The tapped guest is passed on by phone number in searchKey, not by id.
        assertEquals("13900000004", next.getStringExtra("searchKey"));
    }

    @Test
    public void eachEmptyListTellsWhy() {
        MeetingInfoActivity noApplicant = open(102);
        // Meeting 102 has no applicants, so each tab shows its own hint rather than one shared
        // message.
        waitShown(noApplicant, "还没有嘉宾报名");
        noApplicant.findViewById(R.id.tv_label_guest_assigned).performClick();
        waitShown(noApplicant, "还没有已分配车辆的嘉宾");

        // 103's guests all have cars, whichever of its detail and guest list answers first
        for (int i = 0; i < 5; i++) {
            // Running open five times gives both arrival orders a chance to occur; each pass logs
            // in again and builds a fresh activity.
            assertEquals(Arrays.asList("所有嘉宾都已分配车辆"), shown(open(103)));
        }
    }

    @Test
    public void bookingNeedsASelectedGuest() {
        MeetingInfoActivity activity = open(101);
        waitShown(activity, "张伟", "王芳", "Tom Smith", "陈刚");
        View selectAll = activity.findViewById(R.id.ll_select_all_mask).findViewById(R.id.iv_radio);

        // Two taps on the same guest select and then deselect it.
        clickGuest(activity, "王芳");
        clickGuest(activity, "王芳");
        // Tapping the mask turns select-all on and tapping its radio turns it off again, so no
        // guest is selected when booking is tried.
        activity.findViewById(R.id.ll_select_all_mask).performClick();
        assertTrue(selectAll.isSelected());
        selectAll.performClick();
        assertFalse(selectAll.isSelected());
        activity.findViewById(R.id.btn_book_enabled).performClick();

        assertEquals("请选择嘉宾", ShadowToast.getTextOfLatestToast());
        // With no selected guest, no picker dialog opens, and the book button stays clickable for
        // another try.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.findViewById(R.id.btn_book_enabled).isClickable());
    }

    @Test
    public void shareCopiesTheLinkAndSendsTitleAndUrl() {
        MeetingInfoActivity activity = open(101);
        // The expected link is fetched straight from the server's share endpoint with a token from
        // a fresh login.
        String url = call("GET", "/meetings/share/url/101", null, login(ORGANISER_PHONE).getAccessToken()).getString("data");
        String title = "2026 长三角文旅产业峰会";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Sharing is repeated inside the wait: a tap made before the link is available leaves the
        // clipboard unchanged, so a single tap could fail.
        waitFor(() -> {
            share(activity, R.id.tv_share_link);
            return url.equals(String.valueOf(clipboard.getText()));
        });
        assertEquals(title + " " + url, shareTo(activity, R.id.tv_share_wechat).getStringExtra(Intent.EXTRA_TEXT));
        Intent qzone = shareTo(activity, R.id.tv_share_qqzone);
        assertEquals(title + " " + url, qzone.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, qzone.getStringExtra(Intent.EXTRA_SUBJECT));
        // The message target joins title and link with a full-width comma, unlike the space used
        // by the other two targets.
        assertEquals(title + "，" + url, shareTo(activity, R.id.tv_share_message).getStringExtra(Intent.EXTRA_TEXT));

        // a share target picked while the meeting's detail has not loaded (here it never does) does nothing
        MeetingInfoActivity unknown = Robolectric.buildActivity(MeetingInfoActivity.class,
                new Intent(activity, MeetingInfoActivity.class).putExtra("meetingId", 999)).setup().get();
        // Clears Intents recorded by earlier activities, so the checks below see only what the
        // unknown meeting's screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        share(unknown, R.id.tv_share_wechat);
        // An empty permission answer must not lead to a send Intent for a meeting whose detail
        // never loaded.
        unknown.onRequestPermissionsResult(1006, new String[0], new int[0]);
        // The permission request is the only Intent recorded; the null after it shows that no send
        // Intent followed.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(unknown).getNextStartedActivity().getAction());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    private static void share(Activity activity, int target) {
        activity.findViewById(R.id.tv_share).performClick();
        // The latest dialog is the share sheet opened by the tap, and picking a target must close
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Shares to a target; once the permission answer arrives, the share stand-in sends the text. */
    private static Intent shareTo(Activity activity, int target) {
        share(activity, target);
        // The answer array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission counts as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }
}
