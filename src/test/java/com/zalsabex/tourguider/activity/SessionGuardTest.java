/*
 * Checks how screens react to the session state. Without a session, SettingActivity opens
 * LoginActivity and finishes. After a login with no profile, it opens RegisterActivity with a
 * toast and finishes, while HomeActivity opens RegisterActivity and stays open.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsabex.tourguider.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SessionGuardTest extends AppTest {

    @Test
    public void aScreenOpensLoginWithoutASessionAndRegisterWithoutAProfile() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // A login on a phone with no profile leaves the session incomplete, which triggers the
        // Register redirect below.
        login("13700000031");
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertEquals("请完善用户信息", ShadowToast.getTextOfLatestToast());

        // Home sends the user to Register too, but stays beneath it
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(home.isFinishing());
    }
}
