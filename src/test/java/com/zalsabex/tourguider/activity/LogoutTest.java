/*
 * Checks logout from SettingActivity. The shared helper asserts the return to HomeActivity, the
 * finished screen and the cleared local session. The tests then show either that the token stops
 * working on the server, or, when the server had already revoked it, that the local session is
 * still dropped and the expired-login toast appears.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.vo.SessionVo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoutTest extends AppTest {

    private static SettingActivity logout() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.button_logout).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertNull(SessionHelper.getSession());
        return setting;
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        SessionVo session = login(ORGANISER_PHONE);
        logout();
        // A 401 from the protected endpoint proves the server revoked the token too.
        assertEquals(401, call("GET", "/users/1001", null, session.getAccessToken()).getIntValue("code"));
    }

    @Test
    public void aTokenTheServerRefusesIsStillDroppedOnLogout() {
        SessionVo session = login(ORGANISER_PHONE);
        // Logging the token out directly first makes the app's own logout request meet a token the
        // server no longer accepts.
        call("POST", "/users/logout", "{}", session.getAccessToken());
        logout();
        waitForToast("登录已失效，请重新登录");
    }
}
