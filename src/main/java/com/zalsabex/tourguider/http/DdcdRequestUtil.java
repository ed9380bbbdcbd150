/*
 * Static front end over one shared VolleyHttp instance for JSON, GET, upload and delete requests.
 * Each public method asserts that its DdcdListener is non-null, then gives VolleyHttp a
 * VolleyListener that wraps it. The wrapper unpacks the JSON envelope of code, msg and data. With
 * the success code, it parses data into T through a TypeReference, as a raw string, or through the
 * class found by reflection on the listener. Each outcome reaches the listener as onSuccess,
 * onFailure or onError, followed by onFinish with its success flag.
 */
package com.zalsabex.tourguider.http;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.zalsabex.tourguider.constant.EDdcdBusinessCode;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONObject;

public class DdcdRequestUtil {
    /**
     * Every request from these methods is queued through this single VolleyHttp instance.
     */
    public static VolleyHttp volleyHttp = VolleyHttp.getInstance();

    /**
     * 网络请求提交Json格式参数
     * @param tag
     * @param url
     * @param objectMapParams 参数
     * @param ddcdListener
     */
    public static <T> void putJson(String tag, String url, Map<String, Object> objectMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener) {
        // A null listener fails the junit Assert with an AssertionFailedError before any request
        // is queued.
        Assert.assertNotNull(ddcdListener);
        volleyHttp.putJson(tag, url, objectMapParams, headers, getVolleyListener(ddcdListener));
    }

    /**
     * 网络请求提交Json格式参数
     * @param tag
     * @param url
     * @param objectMapParams 参数
     * @param ddcdListener
     */
    public static <T> void postJson(String tag, String url, Map<String, Object> objectMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener) {
        // With no TypeReference, the data is parsed with the class that getTClass reads from the
        // listener.
        postJson(tag, url, objectMapParams, headers, ddcdListener, null);
    }

    /**
     * 网络请求提交Json格式参数
     * @param tag
     * @param url
     * @param objectMapParams 参数
     * @param ddcdListener
     */
    public static <T> void postJson(String tag, String url, Map<String, Object> objectMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener, TypeReference<T> typeReference) {
        // The map is turned into an org.json JSONObject to form the request body.
        JSONObject jsonParams = new JSONObject(objectMapParams);
        postJson(tag, url, jsonParams, headers, ddcdListener, typeReference);
    }

    /**
     * 网络请求提交Json格式参数
     * @param tag
     * @param url
     * @param jsonObject 参数
     * @param ddcdListener
     */
    private static <T> void postJson(String tag, String url, JSONObject jsonObject, Map<String, String> headers, DdcdListener<T> ddcdListener, TypeReference<T> typeReference) {
        Assert.assertNotNull(ddcdListener);
        volleyHttp.postJson(tag, url, jsonObject, headers, getVolleyListener(ddcdListener, typeReference));
    }

    /**
     * Passes a null TypeReference, so parsing falls back to getTClass.
     */
    public static <T> void get(String tag, String url, Map<String, String> stringMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener) {
        get(tag, url, stringMapParams, headers, ddcdListener, null);
    }

    /**
     * Sets the string-response flag, so the success data reaches the listener as its string form
     * without any parsing.
     */
    public static void getString(String tag, String url, Map<String, String> stringMapParams, Map<String, String> headers, DdcdListener<String> ddcdListener) {
        Assert.assertNotNull(ddcdListener);
        volleyHttp.getJson(tag, url, stringMapParams, headers, getVolleyListener(ddcdListener, null, true));
    }

    /**
     * 网络请求提交GET参数
     * @param tag
     * @param url
     * @param stringMapParams
     * @param ddcdListener
     */
    public static <T> void get(String tag, String url, Map<String, String> stringMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener, TypeReference<T> typeReference) {
        Assert.assertNotNull(ddcdListener);
        volleyHttp.getJson(tag, url, stringMapParams, headers, getVolleyListener(ddcdListener, typeReference));
    }

    /**
     * Upload responses go through the same envelope handling, with the data class taken from the
     * listener.
     */
    public static <T> void uploadFile(String tag, String url, String partName, File file, Map<String, String> stringMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener) {
        Assert.assertNotNull(ddcdListener);
        volleyHttp.uploadFile(tag, url, partName, file, stringMapParams, headers, getVolleyListener(ddcdListener));
    }

    /**
     * 网络请求
     * @param tag
     * @param url
     * @param stringMapParams
     * @param ddcdListener
     */
    public static <T> void delete(String tag, String url, Map<String, String> stringMapParams, Map<String, String> headers, DdcdListener<T> ddcdListener) {
        Assert.assertNotNull(ddcdListener);
        volleyHttp.delete(tag, url, stringMapParams, headers, getVolleyListener(ddcdListener));
    }

    /**
     * 将DdcdListener转换成VolleyListener
     * @param ddcdListener
     * @return
     */
    private static <T> VolleyListener<JSONObject> getVolleyListener(DdcdListener<T> ddcdListener) {
        return getVolleyListener(ddcdListener, null);
    }

    /**
     * 将DdcdListener转换成VolleyListener
     * @param ddcdListener
     * @return
     */
    private static <T> VolleyListener<JSONObject> getVolleyListener(DdcdListener<T> ddcdListener, TypeReference<T> typeReference) {
        return getVolleyListener(ddcdListener, typeReference, false);
    }

    /**
     * 将DdcdListener转换成VolleyListener
     * @param ddcdListener
     * @return
     */
    private static <T> VolleyListener<JSONObject> getVolleyListener(DdcdListener<T> ddcdListener, TypeReference<T> typeReference, boolean stringResponse) {
        // This wrapper maps each Volley callback onto the DdcdListener's callbacks.
        return new VolleyListener<JSONObject>() {
            @Override
            public void onStart(String tag) {
                ddcdListener.onStart(tag);
            }

            @Override
            public void onSuccess(JSONObject response, String tag) {
                // A null body counts as an error, not a business failure.
                if (response == null) {
                    ddcdListener.onError("response is null", tag);
                    ddcdListener.onFinish(false, tag);
                } else {
                    try {
                        // A body without a "code" field is reported through onError.
                        if (!response.has("code")) {
                            ddcdListener.onError("response code is null", tag);
                            ddcdListener.onFinish(false, tag);
                        } else {
                            // If code cannot be read as an int, the JSONException is caught below;
                            // any code other than SUCCESS's goes to onFailure with msg and data as
                            // strings, or null when missing.
                            int code = response.getInt("code");
                            if (code == EDdcdBusinessCode.SUCCESS.code()) {
                                // 接口调用成功
                                if (!response.has("data")) {
                                    // 没有data数据，直接返回null
                                    ddcdListener.onSuccess(null, tag);
                                    ddcdListener.onFinish(true, tag);
                                } else if (stringResponse) {
                                    // The data value is passed in its string form even when it is
                                    // an object or a number.
                                    ddcdListener.onSuccess((T) response.getString("data"), tag);
                                    ddcdListener.onFinish(true, tag);
                                } else {
                                    // getJSONObject throws when data is an array or a JSON null,
                                    // so a body like {"code":<success>,"data":[]} ends in onError
                                    // with the internal-exception message.
                                    String jsonData = response.getJSONObject("data").toString();
                                    T data;
                                    // Without a TypeReference, the target class comes from the
                                    // listener's declared type argument.
                                    if (typeReference == null) {
                                        data = com.alibaba.fastjson.JSONObject.parseObject(jsonData, getTClass(ddcdListener));
                                    } else {
                                        data = com.alibaba.fastjson.JSONObject.parseObject(jsonData, typeReference);
                                    }
                                    ddcdListener.onSuccess(data, tag);
                                    ddcdListener.onFinish(true, tag);
                                }
                            } else {
                                // 接口调用中业务执行失败
                                ddcdListener.onFailure(code, response.optString("msg", null), response.optString("data", null), tag);
                                ddcdListener.onFinish(false, tag);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures, and exceptions thrown by the listener's own callbacks,
                        // are reported with a fixed internal-exception message rather than the
                        // exception text.
                        ddcdListener.onError(EDdcdBusinessCode.APP_INTERNAL_EXCEPCTION.message(), tag);
                        ddcdListener.onFinish(false, tag);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError volleyError, String tag) {
                // Transport failures pass Volley's message through to onError, and that message
                // may be null.
                ddcdListener.onError(volleyError.getMessage(), tag);
                ddcdListener.onFinish(false, tag);
            }
        };
    }

    /**
     * 返回具体泛型类属性
     * @param t
     * @return
     */
    private static <T> Class<T> getTClass(DdcdListener<T> t) {
        // Reads the first generic interface of the listener's runtime class; for an anonymous new
        // DdcdListener<UserVo>(){} this gives UserVo, and it only works when that class implements
        // DdcdListener directly with a concrete type argument.
        Type genType = t.getClass().getGenericInterfaces()[0];
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        return (Class<T>) params[0];
    }
}
