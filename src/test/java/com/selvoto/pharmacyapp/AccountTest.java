package com.selvoto.pharmacyapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.activity.LoginActivity;
import com.selvoto.pharmacyapp.activity.RegisterActivity;
import com.selvoto.pharmacyapp.data.PharmacyContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.InventoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Values typed into the register form, in the same order as FIELDS; the phone number, email
     * and password here are the logins the later tests reuse.
     */
    private static final String[] FORM = {"Lotus Pharmacy", "9876543210", "lotus@pharmacy.example", "secret1", "560001",
            "MG Road", "12", "Bengaluru"};
    /**
     * View ids paired by index with FORM, so registering writes values[i] into FIELDS[i]; a values
     * array shorter than this one throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] FIELDS = {R.id.etName, R.id.etPhoneNumber, R.id.etEmailRegister, R.id.etPassword, R.id.etPIN,
            R.id.etStreet, R.id.etBuildingNo, R.id.etCity};
    private InventoryServer server;

    @After
    public void stopServer() {
        // Null when the test never started a server, as in the form-error and no-connection tests.
        if (server != null) {
            server.stop();
        }
    }

    private Activity register(String... values) {
        return registering(values).get();
    }

    /**
     * Building through setup makes the views exist before the eight fields are filled and register
     * is clicked; the controller is returned so a test can drive later lifecycle steps while the
     * request is still open.
     */
    private ActivityController<RegisterActivity> registering(String... values) {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) controller.get().findViewById(FIELDS[i])).setText(values[i]);
        }
        controller.get().findViewById(R.id.btnRegister_button).performClick();
        return controller;
    }

    /** Volley's network threads alive now: each request queue starts its own. */
    private static long volleyThreads() {
        // Counting threads by their type lets the count be compared before and after a run of
        // calls.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private static AlertDialog waitForAlert() {
        // Both the type and isShowing are checked, since a progress dialog or an already dismissed
        // alert could be the latest dialog while the reply is still pending.
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        return activity;
    }

    private static Intent waitForStart(Activity activity) {
        // peekNextStartedActivity does not consume the intent, so the loop can poll it;
        // getNextStartedActivity then takes it once it exists.
        Stand.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        Stand.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerStoresTheAccountAndOffersLogin() throws Exception {
        server = Stand.startServer();
        Activity activity = register(FORM);
        AlertDialog success = waitForAlert();
        // Stand.dialogText reads the message view by its id from the shown dialog.
        assertEquals("Registration successful, Do you want to login?", Stand.dialogText(android.R.id.message));
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        // Registering the same phone number a second time is refused, so the test waits for the
        // duplicate message rather than for the success alert.
        register(FORM);
        Stand.waitUntil(() -> "This phone number is already registered".equals(Stand.dialogText(android.R.id.message)));
    }

    @Test
    public void registerFormShowsEachError() {
        // Street and building number are left blank but not asserted; each of the other inputs is
        // asserted below to show its own error.
        Activity activity = register("", "12345", "no-at-sign", "abc", "12", "", "", "");
        Form context = new Form(activity);
        assertEquals(context.string(R.string.error_field_required), context.error(R.id.etName));
        assertEquals(context.string(R.string.error_invalid_phone_number), context.error(R.id.etPhoneNumber));
        assertEquals(context.string(R.string.error_invalid_email), context.error(R.id.etEmailRegister));
        assertEquals(context.string(R.string.error_invalid_password), context.error(R.id.etPassword));
        assertEquals(context.string(R.string.error_invalid_pin), context.error(R.id.etPIN));
        assertEquals(context.string(R.string.error_field_required), context.error(R.id.etCity));
        // No dialog at all means validation stopped the submit before any progress dialog or
        // request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginByPhoneStoresTheUserAndDoctorsAndOpensBilling() throws Exception {
        server = Stand.startServer();
        register(FORM);
        // Login only works once registration has finished on the server, so the success alert is
        // awaited first.
        waitForAlert();
        LoginActivity activity = login("9876543210", "secret1");
        assertEquals(BillingActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE; the login is expected to leave the session flag, name, hospital
        // id and city here.
        SharedPreferences userLog = activity.getSharedPreferences("user_log", 0);
        assertTrue(userLog.getBoolean("log_info", false));
        assertEquals("Lotus Pharmacy", userLog.getString("name", null));
        assertEquals(1, userLog.getInt("hospital_id", 0));
        assertEquals("Bengaluru", userLog.getString("address_city_key", null));
        // Two doctors arrive with the login; the next test checks the same count after a second
        // login, showing the table is not doubled.
        assertEquals(2, doctorCount());
        assertTrue(activity.getSharedPreferences("doctor_list_pref", 0).getString("doctor_list_key", "").contains("Vikram Shah"));
    }

    @Test
    public void loginByEmailOpensBillingAndASecondLoginLogsTheOpenSessionOut() throws Exception {
        server = Stand.startServer();
        register(FORM);
        waitForAlert();
        LoginActivity first = login("lotus@pharmacy.example", "secret1");
        assertEquals(BillingActivity.class.getName(), waitForStart(first).getComponent().getClassName());
        // The login screen finishes itself once billing opens.
        assertTrue(first.isFinishing());

        // With the first session still open, this login gets a logout toast instead of billing,
        // and no progress dialog may be left showing; a further click on the same screen then logs
        // in.
        LoginActivity second = login("9876543210", "secret1");
        waitForToast("Logout sucessfull, please try to login again");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        second.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(BillingActivity.class.getName(), waitForStart(second).getComponent().getClassName());
        assertEquals(2, doctorCount());

        // A failed login is reported through a MaterialDialog title, not through the plain alert
        // used for the other replies.
        login("lotus@pharmacy.example", "wrong-password");
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Oops...Invalid credentials", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void resetPasswordSendsANewOneThatLogsIn() throws Exception {
        server = Stand.startServer();
        register(FORM);
        waitForAlert();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured because the new password is read from what was printed during the
        // reset; the finally block restores System.out even if the toast wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            resetPassword("9876543210");
            waitForToast("New password has been sent to your registered email id and phone number");
        } finally {
            System.setOut(console);
        }
        // \S+ takes the password up to the first whitespace, so a printed line "New password for
        // 9876543210: ab12cd" yields ab12cd.
        Matcher matcher = Pattern.compile("New password for 9876543210: (\\S+)").matcher(printed.toString());
        assertTrue(matcher.find());
        // Reaching any started activity with the new password shows that it logs in.
        waitForStart(login("9876543210", matcher.group(1)));

        // An unregistered number gets the generic failure toast.
        resetPassword("9999999999");
        waitForToast("Something went wrong please try again later");
    }

    private LoginActivity resetPassword(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_reset_password).performClick();
        // The prompt is taken as the latest dialog right after the click, with no waiting, so it
        // must be shown synchronously.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.et_popup1)).setText(phone);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void leavingTheRegisterScreenDuringItsRequestClosesTheProgress() {
        ActivityController<RegisterActivity> controller = registering(FORM);
        // No server is started, so the request is still open when the progress dialog is checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Pausing and then stopping the screen must close the progress dialog, so it does not
        // outlive the screen.
        controller.pause().stop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheServerEachCallShowsNoConnection() {
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.no_connection);
        register(FORM);
        Stand.waitUntil(() -> noConnection.equals(Stand.dialogText(android.R.id.message)));
        // Threads are counted after the first call has started its queue, so the two later calls
        // must add none.
        long threads = volleyThreads();
        Dialog first = ShadowDialog.getLatestDialog();
        login("9876543210", "secret1");
        // Comparing with the previous dialog keeps the earlier no-connection message from
        // satisfying this wait.
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != first && noConnection.equals(Stand.dialogText(android.R.id.message)));
        Dialog second = ShadowDialog.getLatestDialog();
        resetPassword("9876543210");
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != second && noConnection.equals(Stand.dialogText(android.R.id.message)));
        // the calls share one request queue
        assertEquals(threads, volleyThreads());
    }

    private static int doctorCount() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PharmacyContract.DoctorEntry.CONTENT_URI, null, null, null, null);
        // No selection is passed, so getCount gives every doctor row; the cursor is closed before
        // returning.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Reads a form field's error. */
    private static final class Form {
        private final Activity activity;

        Form(Activity activity) {
            this.activity = activity;
        }

        String string(int id) {
            return activity.getString(id);
        }

        String error(int id) {
            // getError is null when the field has no error, and null is returned as is, so an
            // assertEquals against an expected string fails clearly.
            CharSequence error = ((TextView) activity.findViewById(id)).getError();
            return error == null ? null : error.toString();
        }
    }
}
