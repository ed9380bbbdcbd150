/*
 * Persists the login session as JSON under "session" in the private "login" preferences file,
 * using the same get, set and remove pattern as the other helpers. Reads return null for missing,
 * empty or unparseable data. Writes assert a non-null session and commit synchronously.
 */
package com.zalsabex.tourguider.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.vo.SessionVo;

import junit.framework.Assert;

public class SessionHelper {

    /**
     * A parse failure is logged without the stored JSON, unlike the other helpers, and then
     * returns null just like the missing case.
     */
    public static SessionVo getSession() {
        SharedPreferences pm = getLoginPm();
        String json = pm.getString("session", null);
        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        } else {
            try {
                return JSONObject.parseObject(json, SessionVo.class);
            } catch (Exception e) {
                Log.e("[Session Helper]", "fail to parse session vo");
                return null;
            }
        }
    }

    public static void setSession(SessionVo session) {
        // Null fails the JUnit assertion before the editor is touched; use removeSession to clear
        // the entry instead.
        Assert.assertNotNull(session);
        SharedPreferences pm = getLoginPm();
        String json = JSONObject.toJSONString(session);
        SharedPreferences.Editor editor = pm.edit();
        editor.putString("session", json);
        editor.commit();
    }

    /**
     * Deleting the key makes every later getSession call return null until setSession stores a new
     * session.
     */
    public static void removeSession() {
        SharedPreferences pm = getLoginPm();
        SharedPreferences.Editor editor = pm.edit();
        editor.remove("session");
        editor.commit();
    }

    public static boolean validateToken(String token) {
        return token != null;
    }

    private static SharedPreferences getLoginPm() {
        Context context = GuiderApplication.getInstance();
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

}
