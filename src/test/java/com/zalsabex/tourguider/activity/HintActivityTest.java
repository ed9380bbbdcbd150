/*
 * Tests HintActivity, a message screen configured entirely by intent extras. open logs in and
 * builds it with six extras; submitted asserts that the screen finished with RESULT_OK and reads
 * its actionSubmit flag. The action button returns true, while the back arrow and the system back
 * return false; empty or null hint texts and icon 0 hide their views.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HintActivityTest extends AppTest {

    private static HintActivity open(String hint1st, String hint2nd, int icon) {
        // A session is set first, as the screens in HomeActivityTest finish and redirect to login
        // without one.
        login(ORGANISER_PHONE);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("activityTitle", "取消行程")
                .putExtra("hintTitle", "已取消")
                .putExtra("hint1st", hint1st)
                .putExtra("hint2nd", hint2nd)
                .putExtra("buttonLabel", "返回搜索")
                .putExtra("hintIcon", icon);
        return Robolectric.buildActivity(HintActivity.class, intent).setup().get();
    }

    private static boolean submitted(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // False when the result has no actionSubmit extra.
        return shadowOf(activity).getResultIntent().getBooleanExtra("actionSubmit", false);
    }

    @Test
    public void hintShowsItsExtrasAndTheActionReturnsSubmitted() {
        HintActivity hint = open("行程已取消", "司机已收到通知", R.mipmap.ic_back);
        assertEquals("取消行程", text(hint, R.id.tv_activity_title));
        assertEquals("已取消", text(hint, R.id.tv_hint_title));
        assertEquals("行程已取消", text(hint, R.id.tv_hint_1st));
        assertEquals("司机已收到通知", text(hint, R.id.tv_hint_2nd));
        assertEquals("返回搜索", text(hint, R.id.btn_action));
        assertEquals(View.VISIBLE, hint.findViewById(R.id.iv_hint_icon).getVisibility());

        hint.findViewById(R.id.btn_action).performClick();
        assertTrue(submitted(hint));
    }

    @Test
    public void emptyHintsAreHiddenAndBackReturnsNotSubmitted() {
        // An empty string and null both count as no hint, and icon 0 as no icon.
        HintActivity hint = open("", null, 0);
        assertEquals(View.GONE, hint.findViewById(R.id.tv_hint_1st).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.tv_hint_2nd).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.iv_hint_icon).getVisibility());
        hint.findViewById(R.id.iv_back).performClick();
        assertFalse(submitted(hint));

        // A new instance is needed because the first one is already finishing.
        HintActivity other = open("", null, 0);
        other.onBackPressed();
        assertFalse(submitted(other));
    }
}
