/*
 * Exercises LoginActivity against the test backend. Captcha and password logins must reach
 * HomeActivity and leave a session that the server itself accepts. Refusals must surface the
 * server's toast and leave no session, and a phone with no profile must end in RegisterActivity.
 * The captcha test also moves the main looper past the countdown so that the resend button comes
 * back. Each test builds a fresh activity and reads session state through SessionHelper.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.vo.SessionVo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendServer;

public class LoginActivityTest extends AppTest {

    @Test
    public void captchaLoginTakesTheOrganiserHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, ORGANISER_PHONE);
        // The countdown is awaited rather than asserted straight after the click; the third test
        // shows it stays hidden when the request is refused.
        login.findViewById(R.id.btn_get_captcha).performClick();
        View countDown = login.findViewById(R.id.tv_count_down);
        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.btn_get_captcha).getVisibility());

        // The captcha comes from the backend's record for this phone, so the test never hard-codes
        // it.
        type(login, R.id.et_captcha, BackendServer.lastCaptcha(ORGANISER_PHONE));
        login.findViewById(R.id.button_login).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        SessionVo session = SessionHelper.getSession();
        assertEquals(1001, session.getUserId());
        assertEquals(ELoginStatus.LOGIN_SUCCESS.code(), session.getStatus());
        // A 200 code from a protected user endpoint shows the token is live on the server, not
        // only stored locally.
        assertEquals(200, call("GET", "/users/1001", null, session.getAccessToken()).getIntValue("code"));

        // Sixty-one seconds of fake main-looper time carries the countdown past its end; a shorter
        // idle would leave it visible and fail the next two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_get_captcha).getVisibility());
    }

    @Test
    public void passwordLoginTakesTheOrganiserHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone field is typed after the switch and uses the same id as in captcha mode, so
        // both modes share it.
        login.findViewById(R.id.login_with_password).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.captcha_container).getVisibility());

        type(login, R.id.et_phone, ORGANISER_PHONE);
        type(login, R.id.et_password, "tour1234");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(1001, SessionHelper.getSession().getUserId());
    }

    @Test
    public void refusalsShowTheServersMessageAndANewPhoneEndsInRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit number is refused for its format, so no countdown starts.
        type(login, R.id.et_phone, "1370000");
        login.findViewById(R.id.btn_get_captcha).performClick();
        waitForToast("手机号格式不正确");
        assertEquals(View.GONE, login.findViewById(R.id.tv_count_down).getVisibility());

        login.findViewById(R.id.login_with_password).performClick();
        type(login, R.id.et_phone, ORGANISER_PHONE);
        // This is one character more than the password that succeeds in the test above, so the
        // server refuses it.
        type(login, R.id.et_password, "tour12345");
        login.findViewById(R.id.button_login).performClick();
        waitForToast("账号或密码错误");

        login.findViewById(R.id.login_with_captcha).performClick();
        String phone = "13700000001";
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.btn_get_captcha).performClick();
        // The captcha is read only once the backend has recorded one for this phone.
        waitFor(() -> BackendServer.lastCaptcha(phone) != null);
        String captcha = BackendServer.lastCaptcha(phone);
        // Always types a code that differs from the real one: if the real captcha is 000000, then
        // 111111 is sent instead.
        type(login, R.id.et_captcha, captcha.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.button_login).performClick();
        waitForToast("验证码错误");
        // A wrong captcha must not leave a session behind.
        assertNull(SessionHelper.getSession());

        type(login, R.id.et_captcha, captcha);
        login.findViewById(R.id.button_login).performClick();
        // With the right captcha, a phone that has no profile yet gets a NO_USER_INFO session and
        // is sent to RegisterActivity, and LoginActivity finishes.
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(ELoginStatus.NO_USER_INFO.code(), SessionHelper.getSession().getStatus());
        assertTrue(login.isFinishing());
    }
}
