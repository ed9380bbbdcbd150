/*
 * Covers completing a profile after a captcha login on a phone with no profile. A company form and
 * a person form are each saved, which sets the session to LOGIN_SUCCESS, opens Home and shows the
 * saved details on the member tab. The server's user record is then checked for user_type and sex.
 * A refused save keeps the user on the form with NO_USER_INFO. Both successful saves share one
 * path from save to the member tab, plus a wait for a shown text view.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.ELoginStatus;
import com.zalsabex.tourguider.context.SessionHelper;
import com.zalsabex.tourguider.vo.SessionVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppTest {

    /** Saves the form, follows it Home and opens the member tab. */
    private static HomeActivity saveAndOpenMemberTab(RegisterActivity register) {
        register.findViewById(R.id.btn_save).performClick();
        // Home is built from the Intent that RegisterActivity recorded on save, as the app itself
        // would open it.
        Intent home = nextStarted(register);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ELoginStatus.LOGIN_SUCCESS.code(), SessionHelper.getSession().getStatus());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The member tab is only tapped here, so callers wait for its text instead of asserting
        // it.
        activity.findViewById(R.id.nb_member).performClick();
        return activity;
    }

    private static void waitForText(HomeActivity home, int id, String text) {
        waitFor(() -> {
            TextView view = home.findViewById(id);
            // isShown also requires every ancestor to be visible, so a matching text inside a
            // hidden block does not count.
            return view != null && view.isShown() && text.equals(view.getText().toString());
        });
    }

    @Test
    public void aCompanyOrAPersonProfileShowsOnTheMemberTab() {
        // The company form is used as first shown; the person form is chosen later by tapping
        // person_register.
        SessionVo company = login("13700000021");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_company_name, "山海旅行社");
        type(register, R.id.et_credit_code, "91330000MA2B000023");
        type(register, R.id.et_name, "周敏");
        type(register, R.id.et_password, "shanhai01");
        waitForText(saveAndOpenMemberTab(register), R.id.tv_company_name, "山海旅行社");
        // The server stores the company profile as user_type 1, and the person profile below as 2.
        assertEquals(1, call("GET", "/users/" + company.getUserId(), null, company.getAccessToken())
                .getJSONObject("data").getIntValue("user_type"));

        SessionVo person = login("13700000022");
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.person_register).performClick();
        type(register, R.id.et_nickname, "小林");
        register.findViewById(R.id.tv_gender).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("options1")).setValue(1);
        // Wheel value 1 selects the option shown as 女, which the server later stores as sex 2.
        picker.findViewWithTag("submit").performClick();
        assertEquals("女", ((TextView) register.findViewById(R.id.tv_gender)).getText().toString());
        HomeActivity home = saveAndOpenMemberTab(register);
        waitForText(home, R.id.tv_person_nickname, "小林");
        ImageView avatar = home.findViewById(R.id.iv_avatar);
        // The female avatar resource shows that the chosen sex reached the member tab.
        assertEquals(R.mipmap.ic_women, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        JSONObject info = call("GET", "/users/" + person.getUserId(), null, person.getAccessToken()).getJSONObject("data");
        assertEquals(2, info.getIntValue("user_type"));
        assertEquals(2, info.getIntValue("sex"));
    }

    @Test
    public void aRefusedProfileShowsTheServersMessageAndKeepsTheForm() {
        login("13700000023");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.person_register).performClick();
        // Saving with an empty nickname is refused with the server's message: no Intent is started
        // and the status stays NO_USER_INFO.
        register.findViewById(R.id.btn_save).performClick();
        waitForToast("请输入昵称");
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(ELoginStatus.NO_USER_INFO.code(), SessionHelper.getSession().getStatus());
    }
}
