/*
 * Callbacks for a request, each given its tag: onStart before queueing, then onSuccess or
 * onFailure.
 */
package com.zalsabex.tourguider.http;

import com.android.volley.VolleyError;

public interface VolleyListener<T> {

    public void onStart(String tag);

    public void onSuccess(T response, String tag);

    public void onFailure(VolleyError error, String tag);
}
