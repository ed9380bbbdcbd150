/*
 * Tests HomeActivity's two bottom tabs, its shortcuts to other screens, and the double back press
 * that exits. startHome and shownFragment idle the main looper so pending fragment transactions
 * are committed before the visible fragments are counted. The back test advances the clock past
 * the two-second window to check that a late second press only repeats the warning.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.fragment.HomeFragment;
import com.zalsabex.tourguider.fragment.MemberFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomeActivityTest extends AppTest {

    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs posted work such as fragment transactions, so the first tab is attached before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The fragment on screen: the only one left visible, so no other one under it takes taps. */
    private static Fragment shownFragment(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> visible = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible.add(f);
            }
        }
        // More than one visible fragment would mean a hidden tab still sits under the shown one.
        assertEquals(1, visible.size());
        return visible.get(0);
    }

    @Test
    public void tabsSwitchBackAndForthAndShortcutsOpenTheirScreens() {
        HomeActivity home = startHome();
        // Two rounds check that returning to a tab whose fragment already exists works, not only
        // its first add.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.nb_member).performClick();
            assertTrue(shownFragment(home) instanceof MemberFragment);
            assertTrue(home.findViewById(R.id.nb_member).isSelected());
            assertFalse(home.findViewById(R.id.nb_home).isSelected());
            home.findViewById(R.id.nb_home).performClick();
            assertTrue(shownFragment(home) instanceof HomeFragment);
            assertTrue(home.findViewById(R.id.nb_home).isSelected());
        }
        // each tab's fragment is added once and shown again
        assertEquals(2, home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment || f instanceof MemberFragment).count());

        // Each shortcut has a button and a container, and both must open the same screen, listed
        // at the same index in screens.
        int[] views = {R.id.btn_create_meeting, R.id.create_meeting_container, R.id.btn_my_meeting,
                R.id.my_meeting_container, R.id.btn_change_itinerary, R.id.change_itinerary_container};
        List<Class<? extends BaseActivity>> screens = List.of(CreateMeetingActivity.class, CreateMeetingActivity.class, MyMeetingActivity.class,
                MyMeetingActivity.class, ChangeItineraryActivity.class, ChangeItineraryActivity.class);
        View shown = shownFragment(home).getView();
        for (int i = 0; i < views.length; i++) {
            shown.findViewById(views[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only what
            // its own click started.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // without a session the screen sends the user to log in
            BaseActivity screen = Robolectric.buildActivity(screens.get(i), next).create().get();
            assertTrue(screen.isFinishing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The first back press warns and keeps home open; after 2001 ms that press has expired, so the
     * next one only warns again. A second press within the window finishes home and every screen
     * still open, but not one already destroyed.
     */
    @Test
    @Config(instrumentedPackages = "com.zalsabex.tourguider.util") // ToastUtil's 2 s follows the clock
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() {
        HomeActivity home = startHome();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Created and destroyed at once, so it is no longer among the open screens when home
        // exits.
        AboutUsActivity closed = Robolectric.buildActivity(AboutUsActivity.class).setup().destroy().get();

        home.onBackPressed();
        assertEquals("再点一次返回将退出陆单", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2001 ms is just past the two-second window, so the next press starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Reset so that the assertion below proves a new toast was shown, not the earlier one.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("再点一次返回将退出陆单", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The exit finishes the other open screen as well, not only home.
        assertTrue(about.isFinishing());
        // a destroyed screen has left the application's list
        assertFalse(closed.isFinishing());
    }
}
