/*
 * Tests the home screen's ad banner against the test server and against the offline cache.
 * openHome builds the home activity and returns its banner, pages reads the page count from the
 * banner's inner ViewPager, and indicatorColor reads one indicator's solid background colour. The
 * online test expects the server's three ads to be shown and saved. The offline test stops the
 * server and expects an empty banner, then seeds the cache with two ads and expects two pages.
 */
package com.zalsabex.tourguider.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.youth.banner.Banner;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.HomeActivity;
import com.zalsabex.tourguider.context.OfflineDataHelper;
import com.zalsabex.tourguider.vo.ImageVo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class HomeFragmentTest extends AppTest {

    private static Banner openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.adv_container);
    }

    /** The banner's page count, or -1 before the ad list has come in. */
    private static int pages(Banner banner) {
        PagerAdapter adapter = ((ViewPager) banner.getChildAt(0)).getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    private static int indicatorColor(Banner banner, int id) {
        // The cast assumes each indicator is painted with a plain colour background; any other
        // drawable throws ClassCastException here.
        return ((ColorDrawable) banner.getRootView().findViewById(id).getBackground()).getColor();
    }

    @Test
    public void bannerShowsTheServersAdsAndCachesThem() {
        Banner banner = openHome();
        waitFor(() -> pages(banner) == 3);
        List<ImageVo> cached = OfflineDataHelper.loadAdvList();
        assertEquals(3, cached.size());
        // The third ad's image URL is read straight from the server, so the cached entry is
        // compared with what the server actually returns.
        assertEquals(call("GET", "/apps/ad/image", null, null).getJSONObject("data")
                .getJSONArray("ad_images").getJSONObject(2).getString("img_url"), cached.get(2).getImgUrl());

        // turning to the third page lights the third indicator only
        ((ViewPager) banner.getChildAt(0)).setCurrentItem(2);
        assertEquals(Color.WHITE, indicatorColor(banner, R.id.view_indicator_3rd));
        assertNotEquals(Color.WHITE, indicatorColor(banner, R.id.view_indicator_1st));
        // Only three ads came in, so the fourth indicator stays hidden.
        assertEquals(View.GONE, banner.getRootView().findViewById(R.id.view_indicator_4th).getVisibility());
    }

    @Test
    public void bannerShowsTheCachedAdsWhenTheServerIsUnreachable() {
        stopServer();
        try {
            // nothing cached: an empty banner
            Banner empty = openHome();
            waitFor(() -> pages(empty) == 0);

            ImageVo ad = new ImageVo();
            ad.setImgUrl("http://127.0.0.1:1/images/cached");
            OfflineDataHelper.saveAdvList(List.of(ad, ad));
            Banner cached = openHome();
            waitFor(() -> pages(cached) == 2);
        } finally {
            startServer();
        }
    }
}
