/*
 * Opens the about screen with Robolectric's setup(), which takes it through create, start and
 * resume, then reads the app name and version label from its two text views.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsActivityTest extends AppTest {

    @Test
    public void aboutUsShowsTheAppsNameAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("陆单", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
