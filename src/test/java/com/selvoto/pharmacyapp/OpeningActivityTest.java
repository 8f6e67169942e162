/*
 * Checks the two paths out of the launch screen. With no login flag in the user_log preferences,
 * the screen stays open and its Sign in and Register buttons start LoginActivity and
 * RegisterActivity. With log_info set to true, it starts BillingActivity while being created and
 * then finishes itself.
 */
package com.selvoto.pharmacyapp;

import android.content.Intent;
import android.widget.Button;

import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.activity.LoginActivity;
import com.selvoto.pharmacyapp.activity.OpeningActivity;
import com.selvoto.pharmacyapp.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {

    @Test
    public void freshInstallOffersSignInAndRegister() {
        // setup() takes the activity through to resumed, so its buttons are ready to click.
        OpeningActivity activity = Robolectric.buildActivity(OpeningActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        Button signIn = activity.findViewById(R.id.btn_sign_in);
        Button register = activity.findViewById(R.id.btn_register_in);
        assertEquals("Sign in", signIn.getText().toString());
        assertEquals("Register", register.getText().toString());

        signIn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        register.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesStraightToBilling() {
        // commit() writes synchronously, so the flag is already stored when the activity is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_log", 0).edit().putBoolean("log_info", true).commit();
        // Only create() runs, so the redirect and finish must happen during onCreate.
        ActivityController<OpeningActivity> controller = Robolectric.buildActivity(OpeningActivity.class).create();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
