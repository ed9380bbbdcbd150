/*
 * Checks that getJson, delete and uploadFile on the shared VolleyHttp instance each call the
 * listener's onStart with their own tag, in the order the calls are made.
 */
package com.zalsabex.tourguider.http;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.constant.RequestConstant;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VolleyHttpTest extends AppTest {

    @Test
    public void everyKindOfRequestTellsItsListenerItStarted() {
        List<String> started = new ArrayList<>();
        VolleyListener<JSONObject> listener = new VolleyListener<JSONObject>() {
            @Override
            public void onStart(String tag) {
                started.add(tag);
            }

            @Override
            public void onSuccess(JSONObject response, String tag) {
            }

            @Override
            public void onFailure(VolleyError error, String tag) {
            }
        };
        String url = RequestConstant.build("/apps/ad/image");
        VolleyHttp http = VolleyHttp.getInstance();
        http.getJson("get", url, new HashMap<>(), new HashMap<>(), listener);
        http.delete("delete", url, new HashMap<>(), new HashMap<>(), listener);
        http.uploadFile("upload", url, "file", new File("poster.jpg"), new HashMap<>(), new HashMap<>(), listener);
        // The list is read right after the three calls with no waiting, so onStart must run
        // synchronously inside each call; whether each request later succeeds or fails is not
        // checked.
        assertEquals(Arrays.asList("get", "delete", "upload"), started);
    }
}
