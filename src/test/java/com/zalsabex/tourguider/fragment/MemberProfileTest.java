/*
 * Tests the member tab with and without a session. With the organiser logged in, it waits for the
 * company name and expects the login entry to be hidden and the default avatar to be shown. It
 * then stores an unknown access token and expects the same name again, so a refused request still
 * shows the profile. With no session, it expects the login entry to be visible and the profile to
 * be hidden, and a tap on the entry to open the login screen.
 */
package com.zalsabex.tourguider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.HomeActivity;
import com.zalsabex.tourguider.activity.LoginActivity;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.vo.SessionVo;

import org.junit.Test;

public class MemberProfileTest extends AppTest {

    private static final String COMPANY = "星河会务服务有限公司";

    private static void waitForCompanyName(HomeActivity home) {
        waitFor(() -> {
            TextView name = home.findViewById(R.id.tv_company_name);
            // The name view may not exist yet, or may be hidden while the tab loads, so all three
            // conditions are polled together.
            return name != null && name.isShown() && COMPANY.equals(name.getText().toString());
        });
    }

    @Test
    public void theMemberTabShowsTheProfileAndTheCachedOneWhenTheServerRefuses() {
        SessionVo session = login(ORGANISER_PHONE);
        HomeActivity home = openMemberTab();
        waitForCompanyName(home);
        assertEquals(View.GONE, home.findViewById(R.id.login_container).getVisibility());
        Drawable avatar = ((ImageView) home.findViewById(R.id.iv_avatar)).getDrawable();
        assertEquals(R.mipmap.ic_men, shadowOf(avatar).getCreatedFromResId());
        // the avatar stands apart from the header it sits on
        Bitmap picture = ((BitmapDrawable) avatar).getBitmap();
        assertNotEquals(home.getResources().getColor(R.color.homePageMineBackground),
                picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        session.setAccessToken("unknown-token");
        SessionHelper.setSession(session);
        waitForCompanyName(openMemberTab());
    }

    @Test
    public void withoutASessionTheMemberTabOffersLogin() {
        HomeActivity home = openMemberTab();
        waitFor(() -> home.findViewById(R.id.login_container) != null);
        View entry = home.findViewById(R.id.login_container);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.user_container).getVisibility());
        entry.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
