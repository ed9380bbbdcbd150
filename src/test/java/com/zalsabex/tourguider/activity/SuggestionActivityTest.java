/*
 * Drives the feedback screen with a logged-in organiser through three submit taps: an empty form,
 * contact only, then contact and content. It checks the toast after each tap, and only the
 * complete form closes the screen.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SuggestionActivityTest extends AppTest {

    @Test
    public void feedbackNeedsContactAndContentThenIsSentAndTheScreenCloses() {
        login(ORGANISER_PHONE);
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // Both fields are empty on this tap and the contact prompt appears, so the contact check
        // must run before the content check.
        suggestion.findViewById(R.id.button_summit).performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

        type(suggestion, R.id.et_contact, "13800138000");
        suggestion.findViewById(R.id.button_summit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(suggestion.isFinishing());

        type(suggestion, R.id.et_content, "希望能按车型筛选嘉宾");
        suggestion.findViewById(R.id.button_summit).performClick();
        waitFor(suggestion::isFinishing);
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
    }
}
