/*
 * Taps each Settings item after an organiser login: the update check toast, the feedback screen,
 * the store page link, and the toast shown when no installed app can open that link.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingMenuTest extends AppTest {

    @Test
    public void settingItemsCheckUpdateOpenFeedbackAndTheStorePage() {
        login(ORGANISER_PHONE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.item_check_update).performClick();
        assertEquals("您的客户端是最新的版本", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.item_suggestion).performClick();
        assertEquals(SuggestionActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.item_score).performClick();
        // The store page is requested with ACTION_VIEW on a market URI that names the app's
        // package.
        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalsabex.tourguider", store.getDataString());

        // no store app to open the page: the user is told so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        setting.findViewById(R.id.item_score).performClick();
        assertEquals("您的手机上没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }
}
