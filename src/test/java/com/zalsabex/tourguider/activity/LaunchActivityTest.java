/*
 * Drives the app's entry screen under Robolectric and checks that it hands off to HomeActivity,
 * finishes itself, and has recorded device details that the request headers reuse. The Intent it
 * started is then used to build a HomeActivity, whose home tab is checked.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.context.DeviceHelper;
import com.zalsabex.tourguider.fragment.HomeFragment;
import com.zalsabex.tourguider.http.CustomHeader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchActivityTest extends AppTest {

    @Test
    public void launchRecordsTheDeviceAndOpensTheHomeTab() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // getNextStartedActivity returns the Intent recorded during setup(), or null if
        // LaunchActivity started nothing, in which case the next line throws.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertEquals("android", DeviceHelper.getDeviceInfo().getClientType());
        assertEquals(Build.MODEL, new CustomHeader().build().get("D-CLIENT-MODEL"));
        assertEquals("1.0.0", new CustomHeader().build().get("D-APP-VERSION"));

        // Building Home from the recorded Intent repeats the hand-off. Idling the main looper lets
        // pending fragment transactions run before the container is queried.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(shown.isVisible());
        assertNotNull(home.findViewById(R.id.btn_create_meeting));
        assertTrue(home.findViewById(R.id.nb_home).isSelected());
    }
}
