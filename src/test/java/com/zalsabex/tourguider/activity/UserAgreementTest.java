/*
 * Opens the login screen with no session and taps the user agreement link. It checks that a dialog
 * is showing and that its message is the agreement string resource.
 */
package com.zalsabex.tourguider.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalsabex.tourguider.AppTest;
import com.zalsabex.tourguider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserAgreementTest extends AppTest {

    @Test
    public void userAgreementShowsTheAgreementText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.user_agreement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the platform's message view, so the agreement must be set as the
        // dialog's message rather than placed in a custom layout.
        assertEquals(login.getString(R.string.user_agreement_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
