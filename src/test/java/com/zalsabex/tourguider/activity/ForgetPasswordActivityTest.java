/*
 * Tests the password-reset screen against the test backend. The first test reaches it from the
 * login screen, resets with the captcha the server issued, and logs in with the new password on
 * that same login screen. The second test checks that an unknown number and a wrong captcha show
 * the server's message while the screen stays open.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.context.SessionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

public class ForgetPasswordActivityTest extends AppTest {

    @Test
    public void aResetPasswordLogsIn() {
        // The login screen is kept so that after the reset finishes, the same instance logs in
        // with the new password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_password).performClick();
        login.findViewById(R.id.btn_forget_password).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(forget, R.id.et_phone, ORGANISER_PHONE);
        forget.findViewById(R.id.btn_get_captcha).performClick();
        waitFor(() -> forget.findViewById(R.id.tv_count_down).getVisibility() == View.VISIBLE);
        // BackendServer.lastCaptcha reads the code the test server issued for this number.
        type(forget, R.id.et_captcha, BackendServer.lastCaptcha(ORGANISER_PHONE));
        type(forget, R.id.et_new_password, "guide5678");
        forget.findViewById(R.id.button_submit).performClick();
        // Submitting completes asynchronously; the screen finishing marks a successful reset.
        waitFor(forget::isFinishing);

        type(login, R.id.et_phone, ORGANISER_PHONE);
        type(login, R.id.et_password, "guide5678");
        login.findViewById(R.id.button_login).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(1001, SessionHelper.getSession().getUserId());
    }

    @Test
    public void refusalsShowTheServersMessageAndKeepTheScreen() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // A number the backend refuses, as the awaited toast shows; the countdown must then stay
        // hidden.
        type(forget, R.id.et_phone, "13700000002");
        forget.findViewById(R.id.btn_get_captcha).performClick();
        waitForToast("该手机号尚未注册");
        assertEquals(View.GONE, forget.findViewById(R.id.tv_count_down).getVisibility());

        type(forget, R.id.et_phone, ORGANISER_PHONE);
        // No captcha was requested for this number in this test, so the server refuses this code
        // and the screen stays open.
        type(forget, R.id.et_captcha, "000000");
        type(forget, R.id.et_new_password, "guide9999");
        forget.findViewById(R.id.button_submit).performClick();
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
    }
}
