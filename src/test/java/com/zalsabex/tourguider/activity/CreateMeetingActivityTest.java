/*
 * Drives the meeting-creation screen under Robolectric against the backend that AppTest provides.
 * Each test logs in, builds CreateMeetingActivity, and walks through the child screens it starts:
 * the poster chooser, the album list, the template picker and the date picker. Each child screen
 * is built from the intent the parent recorded, and returnResult feeds its result back. All picked
 * dates fall in next month, so day, tag and shown turn one Calendar into the picker cell's tag,
 * the form's display text and the server's millisecond timestamp. After a submit the tests read
 * the newest meeting back from the server and download its poster to check the bytes.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yuyh.library.imgsel.ui.ISListActivity;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Native graphics gives Bitmap drawing and JPEG compression real pixels and bytes, which
 * drawnColour and the poster byte checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateMeetingActivityTest extends AppTest {
    /**
     * The flat colour painted into the test photo. A view counts as showing the photo once it
     * draws exactly this value at its centre.
     */
    private static final int PHOTO_COLOUR = Color.rgb(255, 0, 0);

    /**
     * Chooses an album photo, then reopens and closes the poster screen without picking anything,
     * fills the form and submits. The server must keep the photo's exact bytes and the three
     * picked days as midnight timestamps, and the result's list button must open MyMeetingActivity
     * and finish this screen.
     */
    @Test
    public void photoPosterAndPickedDatesCreateTheMeeting() throws Exception {
        String token = login(ORGANISER_PHONE).getAccessToken();
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class).setup().get();
        File photo = choosePhoto(create);
        View poster = create.findViewById(R.id.iv_poster);
        assertEquals(View.VISIBLE, poster.getVisibility());
        // The poster is not drawn at once, so waitFor polls until its centre pixel has the photo
        // colour.
        waitFor(() -> drawnColour(poster) == PHOTO_COLOUR);
        // Tapping the shown poster opens AddPosterActivity again; closing it without a choice must
        // leave the photo in place, which the byte check after submit proves.
        create.findViewById(R.id.iv_poster).performClick();
        Intent toAddPoster = shadowOf(create).getNextStartedActivityForResult().intent;
        AddPosterActivity addPoster = Robolectric.buildActivity(AddPosterActivity.class, toAddPoster).setup().get();
        // On a device the back key ends in finish(); Robolectric's onBackPressed skips that override.
        addPoster.finish();
        returnResult(create, toAddPoster, addPoster);

        fillForm(create, "Photo Poster Meeting");
        // shown pads month and day to two digits, so the 3rd of month 7 reads as the year followed
        // by ".07.03".
        assertEquals(shown(day(3)), text(create, R.id.tv_expired_time));
        assertEquals(shown(day(10)) + "-" + shown(day(12)), text(create, R.id.tv_meeting_time));

        create.findViewById(R.id.button_summit).performClick();
        // The result container appears only after the server has answered, so the test waits
        // rather than asserting straight away.
        waitFor(() -> create.findViewById(R.id.result_message_container).getVisibility() == View.VISIBLE);
        JSONObject meeting = newestMeeting(token);
        assertEquals("Photo Poster Meeting", meeting.getString("meeting_subject"));
        // The file written by choosePhoto must match the downloaded original byte for byte, so the
        // upload has to send the picked file unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), poster(meeting));
        JSONObject detail = call("GET", "/meetings/detail/" + meeting.getIntValue("meeting_id"), null, token)
                .getJSONObject("data");
        // day() builds local midnight, so the server must store exactly that instant in
        // milliseconds for the deadline, start and end.
        assertEquals(day(3).getTimeInMillis(), detail.getLongValue("trip_submit_deadline"));
        assertEquals(day(10).getTimeInMillis(), detail.getLongValue("start_time"));
        assertEquals(day(12).getTimeInMillis(), detail.getLongValue("end_time"));

        create.findViewById(R.id.btn_to_meeting_list).performClick();
        assertEquals(MyMeetingActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    /**
     * A template chosen after a photo must replace it: iv_poster is hidden and only the third
     * template frame is shown. The template's labels copy the form and follow later edits, and the
     * uploaded poster is a JPEG rendered from the template rather than the photo's bytes.
     */
    @Test
    public void templateReplacesThePhotoFollowsTheFormAndIsUploadedAsImage() throws Exception {
        String token = login(ORGANISER_PHONE).getAccessToken();
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class).setup().get();
        File photo = choosePhoto(create);
        fillForm(create, "Template Draft");
        chooseTemplate(create, R.id.fl_poster_3rd);
        assertEquals(View.GONE, create.findViewById(R.id.iv_poster).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.fl_poster_template).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.fl_poster_3rd).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.fl_poster_1st).getVisibility());
        assertEquals("Template Draft", text(create, R.id.tv_poster_3rd_meeting_title));
        assertEquals("West Lake Hall", text(create, R.id.tv_poster_3rd_meeting_address));
        assertEquals(shown(day(10)) + "-" + shown(day(12)), text(create, R.id.tv_poster_3rd_meeting_period));
        // Editing the title after the template is chosen checks that the label tracks the field,
        // not a copy taken at selection time.
        type(create, R.id.et_meeting_title, "Template Meeting");
        assertEquals("Template Meeting", text(create, R.id.tv_poster_3rd_meeting_title));

        create.findViewById(R.id.button_summit).performClick();
        waitFor(() -> create.findViewById(R.id.result_message_container).getVisibility() == View.VISIBLE);
        JSONObject meeting = newestMeeting(token);
        assertEquals("Template Meeting", meeting.getString("meeting_subject"));
        byte[] poster = poster(meeting);
        // 0xFF 0xD8 is the JPEG start-of-image marker, and the length floor rules out an empty or
        // tiny body.
        assertTrue(poster.length > 1000 && poster[0] == (byte) 0xFF && poster[1] == (byte) 0xD8);
        // Differing from the photo shows that the template render was uploaded instead of the
        // earlier photo.
        assertFalse(Arrays.equals(Files.readAllBytes(photo.toPath()), poster));
        create.findViewById(R.id.btn_close).performClick();
        assertTrue(create.isFinishing());
    }

    @Test
    public void submitIsRefusedWithoutPosterAndUsableAgainAfterEveryFailure() {
        String token = login(ORGANISER_PHONE).getAccessToken();
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class).setup().get();
        View submit = create.findViewById(R.id.button_summit);
        fillForm(create, "Refused Meeting");
        submit.performClick();
        // This toast is read without waiting, so the poster check must run inside the click,
        // before any request is made.
        assertEquals("请添加会议海报", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isClickable());

        chooseTemplate(create, R.id.fl_poster_1st);
        ((TextView) create.findViewById(R.id.et_meeting_expected_count)).setText("");
        submit.performClick();
        waitForToast("请输入正确的预计参会人数");
        assertTrue(submit.isClickable());

        // Logging out on the server voids the token the screen still holds, so the next submit
        // gets the server's login-expired refusal.
        call("POST", "/users/logout", null, token);
        submit.performClick();
        waitForToast("登录已失效，请重新登录");
        assertTrue(submit.isClickable());

        stopServer();
        try {
            submit.performClick();
            // With the server down, the test waits for any toast other than the previous one, so
            // it does not depend on the exact network error text.
            waitFor(() -> !"登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(submit.isClickable());
        } finally {
            // Restarted in finally so that later tests find the server running even when an
            // assertion above fails.
            startServer();
        }
        assertEquals(View.GONE, create.findViewById(R.id.result_message_container).getVisibility());
    }

    @Test
    public void periodPickerTakesOnlyOneTo90DaysAndBackKeepsTheDates() {
        login(ORGANISER_PHONE);
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class).setup().get();
        // day(90) rolls past the end of next month; from day(1) to day(90) is still 90 days
        // counting both ends, which the picker accepts.
        pickDays(create, R.id.tv_meeting_time, tag(day(1)), tag(day(90)));
        assertEquals(shown(day(1)) + "-" + shown(day(90)), text(create, R.id.tv_meeting_time));

        create.findViewById(R.id.tv_meeting_time).performClick();
        Intent toPicker = shadowOf(create).getNextStartedActivityForResult().intent;
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, toPicker).setup().get();
        View calendar = picker.findViewById(R.id.dpv_calendar);
        calendar.findViewWithTag(tag(day(1))).performClick();
        assertFalse(picker.isFinishing());
        // day(91) makes the span 91 days counting both ends, one over the limit, so the picker
        // stays open instead of finishing.
        calendar.findViewWithTag(tag(day(91))).performClick();
        assertFalse(picker.isFinishing());
        // returnResult asserts isFinishing, so a back press here must finish the picker with a
        // result that leaves the field unchanged.
        picker.onBackPressed();
        returnResult(create, toPicker, picker);
        assertEquals(shown(day(1)) + "-" + shown(day(90)), text(create, R.id.tv_meeting_time));
    }

    /** Types the form's fields, and picks the 3rd of next month as deadline and the 10th to 12th as period. */
    private static void fillForm(CreateMeetingActivity create, String title) {
        ((TextView) create.findViewById(R.id.et_meeting_title)).setText(title);
        ((TextView) create.findViewById(R.id.et_meeting_location)).setText("West Lake Hall");
        ((TextView) create.findViewById(R.id.et_meeting_expected_count)).setText("30");
        // One tap sets the deadline; the period takes two taps, start then end, and the picker
        // finishes on the last one.
        pickDays(create, R.id.tv_expired_time, tag(day(3)));
        pickDays(create, R.id.tv_meeting_time, tag(day(10)), tag(day(12)));
    }

    /**
     * Opens the date picker from the given field, taps each cell by its tag and hands the result
     * back. A tag must match a cell in the calendar, or findViewWithTag returns null and the click
     * throws.
     */
    private static void pickDays(CreateMeetingActivity create, int field, String... days) {
        create.findViewById(field).performClick();
        Intent toPicker = shadowOf(create).getNextStartedActivityForResult().intent;
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, toPicker).setup().get();
        for (String day : days) {
            picker.findViewById(R.id.dpv_calendar).findViewWithTag(day).performClick();
        }
        returnResult(create, toPicker, picker);
    }

    /** Writes a small JPEG to the Pictures folder and picks it through the album. */
    private static File choosePhoto(CreateMeetingActivity create) throws Exception {
        // The album list tags each row with the file's absolute path, and the row lookup below
        // relies on that.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "poster.jpg");
        // The folder may not exist in a fresh test environment; the result of mkdirs is not
        // checked.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 50 by 30 bitmap filled with the photo colour and saved as a JPEG at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PHOTO_COLOUR);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        create.findViewById(R.id.iv_add_poster).performClick();
        Intent toAddPoster = shadowOf(create).getNextStartedActivityForResult().intent;
        AddPosterActivity addPoster = Robolectric.buildActivity(AddPosterActivity.class, toAddPoster).setup().get();
        addPoster.findViewById(R.id.album_container).performClick();
        Intent toList = shadowOf(addPoster).getNextStartedActivityForResult().intent;
        ISListActivity list = Robolectric.buildActivity(ISListActivity.class, toList).setup().get();
        // The ListView is found by walking the decor view instead of looking it up by id.
        ListView listView = listView(list.getWindow().getDecorView());
        View row = listView.findViewWithTag(photo.getAbsolutePath());
        // The row's first child shows the thumbnail; clicking before it draws the photo colour
        // would race its loading.
        waitFor(() -> drawnColour(((ViewGroup) row).getChildAt(0)) == PHOTO_COLOUR);
        listView.performItemClick(row, listView.getPositionForView(row), 0);
        // Results go back innermost first: the list to AddPosterActivity, then AddPosterActivity
        // to the create screen.
        returnResult(addPoster, toList, list);
        returnResult(create, toAddPoster, addPoster);
        return photo;
    }

    /**
     * Reaches the template chooser through AddPosterActivity, taps the template with the given id
     * (the same ids as the preview frames on the create screen) and confirms. The results go back
     * innermost first.
     */
    private static void chooseTemplate(CreateMeetingActivity create, int template) {
        create.findViewById(R.id.iv_add_poster).performClick();
        Intent toAddPoster = shadowOf(create).getNextStartedActivityForResult().intent;
        AddPosterActivity addPoster = Robolectric.buildActivity(AddPosterActivity.class, toAddPoster).setup().get();
        addPoster.findViewById(R.id.template_container).performClick();
        Intent toTemplates = shadowOf(addPoster).getNextStartedActivityForResult().intent;
        SelectTemplateActivity templates =
                Robolectric.buildActivity(SelectTemplateActivity.class, toTemplates).setup().get();
        templates.findViewById(template).performClick();
        templates.findViewById(R.id.button_submit).performClick();
        returnResult(addPoster, toTemplates, templates);
        returnResult(create, toAddPoster, addPoster);
    }

    /**
     * Does what the system does when a started screen closes: it delivers that screen's result
     * code and intent to the caller for the intent that started it. Asserting isFinishing first
     * stops a screen that never closed from passing its result anyway.
     */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Midnight of that day of next month (later days roll over), in the device's time zone. */
    private static Calendar day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // The time fields stay at zero, giving midnight. The calendar is lenient, so a day past
        // the month's end rolls on, for example 31 in a 30-day month gives the 1st of the month
        // after.
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayOfMonth);
    }

    private static String tag(Calendar c) {
        // The month is one-based and unpadded, e.g. year followed by "-7-3"; it has to match the
        // picker cells' tags exactly.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String shown(Calendar c) {
        // The form's display form with zero padding, e.g. year followed by ".07.03"; the period is
        // two of these joined by "-".
        return String.format("%d.%02d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static JSONObject newestMeeting(String token) {
        // Takes the only entry on the first one-item page of meetings with status 1, which the
        // tests treat as the meeting just submitted.
        return call("GET", "/meetings?meeting_status=1&limit=1&page=1", null, token)
                .getJSONObject("data").getJSONArray("result").getJSONObject(0);
    }

    private static byte[] poster(JSONObject meeting) throws Exception {
        // The original image is the stored URL with "_original.jpg" appended; the whole response
        // body is read into memory.
        try (InputStream in = new URL(meeting.getString("meeting_img_url") + "_original.jpg").openStream()) {
            return in.readAllBytes();
        }
    }

    /** The colour that a view draws at its centre. */
    private static int drawnColour(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. For a 50 by 30 view the sampled pixel is (25, 15).
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null if there is none.
     * The instanceof test in the loop condition ends a leaf view at once.
     */
    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
