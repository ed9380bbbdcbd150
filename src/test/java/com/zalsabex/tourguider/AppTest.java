package com.zalsabex.tourguider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.zalsabex.tourguider.activity.HomeActivity;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.VolleyHttp;
import com.zalsabex.tourguider.util.ToastUtil;
import com.zalsabex.tourguider.vo.SessionVo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test class against a fresh backend stand-in, at the address the app's base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ORGANISER_PHONE = "13800138000";

    private static BackendServer sServer;

    /** Starts the server once per test class, on the port that the base_url setting names. */
    @Before
    public void startServer() {
        if (sServer == null) {
            Context context = RuntimeEnvironment.getApplication();
            sServer = BackendServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        }
    }

    /**
     * Statics outlive a test: ToastUtil skips a message shown in the last 2 s, and Volley holds back
     * a request while one for the same url still waits for its delivery, which an ended test never
     * ran. Each test starts with neither.
     */
    @Before
    public void startFresh() {
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        ReflectionHelpers.<RequestQueue>getField(DdcdRequestUtil.volleyHttp, "mRequestQueue").stop();
        ReflectionHelpers.setStaticField(VolleyHttp.class, "mInstance", null);
        DdcdRequestUtil.volleyHttp = VolleyHttp.getInstance();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        sServer = null;
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the home screen and switches to the member tab. */
    protected static HomeActivity openMemberTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.nb_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the screen that the activity starts next. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs a phone in with the captcha the server issues, as LoginActivity does, and stores the session. */
    protected static SessionVo login(String phone) {
        call("POST", "/apps/captcha", "{\"phone\":\"" + phone + "\",\"code\":1}", null);
        JSONObject data = call("POST", "/users/login/captcha",
                "{\"mobile\":\"" + phone + "\",\"captcha\":\"" + BackendServer.lastCaptcha(phone) + "\"}", null)
                .getJSONObject("data");
        SessionVo session = new SessionVo();
        session.setAccessToken(data.getString("access_token"));
        session.setSsoId(data.getString("sso_id"));
        session.setStatus(data.getIntValue("status"));
        session.setUserId(data.getIntValue("user_id"));
        SessionHelper.setSession(session);
        return session;
    }

    /** One call to the backend outside the app; returns the {code, msg, data} envelope. */
    protected static JSONObject call(String method, String path, String json, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("D-ACCESS-TOKEN", token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
