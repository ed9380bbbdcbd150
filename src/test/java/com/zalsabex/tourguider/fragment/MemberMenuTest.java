/*
 * Tests the member tab's menu. The meeting, setting and about items each start their own screen.
 * The service item asks for CALL_PHONE and starts a call only when that is granted. callService
 * carries out the permission round trip by hand, answering the request with the chosen result, and
 * both tests use it.
 */
package com.zalsabex.tourguider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.AboutUsActivity;
import com.zalsabex.tourguider.activity.HomeActivity;
import com.zalsabex.tourguider.activity.MyMeetingActivity;
import com.zalsabex.tourguider.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class MemberMenuTest extends AppTest {

    /** Taps the service item and answers the CALL_PHONE request it makes. */
    private static HomeActivity callService(int answer) {
        HomeActivity home = openMemberTab();
        home.findViewById(R.id.item_service).performClick();
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Only the low 16 bits are compared because a request routed through a fragment can carry
        // extra bits above them; 1011 is the code the service item is expected to use.
        assertEquals(1011, request.requestCode & 0xffff);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric records the system permission dialog as a started activity, and clearing it
        // stops it being read later as the call screen.
        shadowOf(home).clearNextStartedActivities(); // the system's permission dialog
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting the permission in the shadow application as well means any permission check
            // made while the result is handled sees it as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return home;
    }

    @Test
    public void menuItemsOpenTheirScreensAndServiceCallsOnceAllowed() {
        HomeActivity home = openMemberTab();
        int[] items = {R.id.item_meeting, R.id.item_setting, R.id.item_aboutus};
        Class<?>[] screens = {MyMeetingActivity.class, SettingActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        Intent call = shadowOf(callService(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void serviceStartsNothingWhenTheCallIsDenied() {
        assertNull(shadowOf(callService(PackageManager.PERMISSION_DENIED)).getNextStartedActivity());
    }
}
