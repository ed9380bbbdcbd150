/*
 * Wraps one shared Volley request queue for the app and sends GET, DELETE, form POST, JSON POST,
 * PUT and multipart upload requests, each reporting to a VolleyListener under a caller-chosen tag.
 * Every send method checks the listener, builds a request whose headers are the caller's map plus
 * a Charset entry, sets the tag, records it in a shared tag list, calls onStart and then queues
 * the request. Query strings and form bodies are built by formatUrl. The tag list is what cancel
 * and cancelAll use to stop requests by tag.
 */
package com.zalsabex.tourguider.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalsabex.tourguider.GuiderApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttp {
    private static final String LOG_TAG = "VolleyHttp";
    /**
     * Lazily created shared instance; reached only through getInstance.
     */
    private static VolleyHttp mInstance;
    private static final Object mSyncObj = new Object();
    private GuiderApplication mContext;
    /**
     * One queue built from the application object, shared by every request sent through this
     * class.
     */
    private RequestQueue mRequestQueue;
    /**
     * Tags of requests sent here, in send order; duplicates are kept, and entries leave the list
     * only through cancel.
     */
    private List<String> mTagList;

    /**
     * Private, so instances come only from getInstance; the queue is built from the object
     * GuiderApplication.getInstance() returns.
     */
    private VolleyHttp() {
        mContext = GuiderApplication.getInstance();
        mRequestQueue = Volley.newRequestQueue(mContext);
        mTagList = new ArrayList<String>();
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under mSyncObj stops two threads that both saw null from building two instances.
     */
    public static VolleyHttp getInstance() {
        if (mInstance == null) {
            synchronized (mSyncObj) {
                if (mInstance == null) {
                    mInstance = new VolleyHttp();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sends params as an x-www-form-urlencoded POST body. headers must be a non-null mutable map,
     * because a Charset entry is put into it when Volley asks for headers; params must be non-null
     * for getBody.
     */
    public void postForm(final String tag, String url, final Map<String, String> params, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        // Fails before anything is queued, so onStart is never called for a request that has no
        // listener.
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Writes into the caller's map, so the Charset entry stays in it after the call.
                headers.put("Charset", "UTF-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // With params {name: "a b"}, formatUrl("", params) gives "?name=a%20b&", and dropping
            // the first character leaves "name=a%20b&" as the UTF-8 body.
            @Override
            public byte[] getBody() {
                // The encoded pairs that formatUrl puts after its "?".
                return formatUrl("", params).substring(1).getBytes(StandardCharsets.UTF_8);
            }
        };

        // The same tag goes on the Volley request and into mTagList, which is how cancel finds it
        // later.
        request.setTag(tag);
        mTagList.add(tag);
        // onStart returns before the request is queued, so it always comes before onSuccess or
        // onFailure.
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    /**
     * Converts the map to a JSONObject and sends it through the JSONObject overload below.
     */
    public void postJson(final String tag, String url, Map<String, Object> objectMapParams, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        JSONObject jsonParams = new JSONObject(objectMapParams);
        postJson(tag, url, jsonParams, headers, listener);
    }

    /**
     * Posts jsonParams as a JSON body; Charset and Content-Type entries are written into the
     * caller's headers map.
     */
    public void postJson(final String tag, String url, final JSONObject jsonParams, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        request.setTag(tag);
        mTagList.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    /**
     * PUT counterpart of the map overload of postJson.
     */
    public void putJson(final String tag, String url, Map<String, Object> objectMapParams, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        JSONObject jsonParams = new JSONObject(objectMapParams);
        putJson(tag, url, jsonParams, headers, listener);
    }

    public void putJson(final String tag, String url, final JSONObject jsonParams, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        request.setTag(tag);
        mTagList.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    /**
     * Sends file as the part named partName through MultipartRequest; params are not sent in the
     * body but put into the URL's query string by formatUrl.
     */
    public void uploadFile(final String tag, String url, String partName, File file
            , Map<String, String> params, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        MultipartRequest request = new MultipartRequest(formatUrl(url, params), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the body is not valid JSON the exception is only logged and onSuccess
                // receives null, so listeners must cope with a null response.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e("json exception", tag + "---" + response);
                }

                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(jsonObject, tag);
            }
        }, partName, file, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        request.setTag(tag);
        mTagList.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    public void getJson(final String tag, String url, Map<String, String> params, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, formatUrl(url, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        request.setTag(tag);
        mTagList.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    public void delete(final String tag, String url, Map<String, String> params, final Map<String, String> headers, final VolleyListener<JSONObject> listener) {
        if (listener == null) {
            throw new NullPointerException("volley listener is null");
        }

        // DELETE sends no body; its parameters travel in the query string the same way as in
        // getJson.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, formatUrl(url, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("http response:", tag + "---" + response);
                listener.onSuccess(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("http error:", tag + "---" + error.getMessage());
                listener.onFailure(error, tag);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        request.setTag(tag);
        mTagList.add(tag);
        listener.onStart(tag);
        mRequestQueue.add(request);
    }

    /**
     * Appends each entry as an encoded key=value pair followed by "&", after a leading "?", or "&"
     * if url already holds a "?". Example: "a?x=1" with {k: "v w"} gives "a?x=1&k=v%20w&". An
     * empty map yields url plus the one separator; a null map throws NullPointerException; a null
     * value becomes the text "null". Pairs follow the map's iteration order.
     */
    private String formatUrl(String url, Map<String, String> params){
        StringBuilder sb = new StringBuilder(url);

        if(!url.contains("?")){
            sb.append("?");
        } else {
            sb.append("&");
        }

        Set<Map.Entry<String, String >> entrySet = params.entrySet();
        for(Map.Entry<String, String> entry : entrySet){
            sb.append(Uri.encode(entry.getKey()));
            sb.append("=");
            sb.append(Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }

        return sb.toString();
    }

    /**
     * Only tags recorded here are cancelled; an unknown tag does nothing. List.remove drops a
     * single occurrence, so a tag sent twice stays listed once.
     */
    public void cancel(String tag) {
        if (mTagList.contains(tag)) {
            mRequestQueue.cancelAll(tag);
            mTagList.remove(tag);
        }
    }

    /**
     * Cancels every recorded tag but leaves mTagList unchanged.
     */
    public void cancelAll() {
        for (String tag : mTagList) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns the app's versionName from its own package info, or null when the lookup throws
     * NameNotFoundException.
     */
    public String getVersion() {
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return null;
    }
}
