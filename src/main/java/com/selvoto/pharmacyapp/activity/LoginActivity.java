/*
 * Shows a login form, checks that the identifier is an email (contains "@") or a 10-digit phone
 * number, and posts the credentials through the shared Volley queue to the login endpoint. When
 * the reply is JSON, the handler parses it into Login with Gson, writes the profile, the typed
 * password and a logged-in flag to the "user_log" preferences, and inserts each doctor not yet
 * stored through PharmacyContentProvider. It also appends each new doctor to a Gson list in
 * "doctor_list_pref" and then opens BillingActivity in a fresh task. A forgot-password dialog
 * posts a phone number to a reset endpoint. On the phone path, a fixed "already logged in" reply
 * resets the stored session cookie and posts a logout. Each of the three network methods shows a
 * ProgressDialog through the shared progressBar field, and onStop dismisses it and cancels the
 * tagged requests.
 */
package com.selvoto.pharmacyapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.custom.MyCookieStore;
import com.selvoto.pharmacyapp.custom.VolleySingleton;
import com.selvoto.pharmacyapp.data.PharmacyContentProvider;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.DocData;
import com.selvoto.pharmacyapp.data.dto.DoctorData;
import com.selvoto.pharmacyapp.data.gson.Login;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email or phone number and password.
 */
public class LoginActivity extends AppCompatActivity{

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    /**
     * Set only inside the login response listeners. It holds the most recently parsed reply and is
     * what getLoginResponse returns.
     */
    Login loginData;
    RequestQueue requestQueue;
    String mResponse;
    /**
     * mPassword, mPhoneNumber, mHospitalId and mUserLogin are filled only by
     * goToMainNavigationIfLoggedIn from the "user_log" preferences that the login handlers write.
     */
    private String mPassword;
    private String mPhoneNumber;
    /**
     * Fallback that getString returns when the phone_number or password key has never been
     * written.
     */
    private final String DEFAULT = "default_username_password_phone_number";
    /**
     * Boxed type, but it is assigned from getBoolean, which returns a primitive, so it is non-null
     * after that assignment.
     */
    private Boolean mUserLogin;
    private int mHospitalId;
    private final static String LOG_TAG = LoginActivity.class.getSimpleName();
    /**
     * Static, so it can be read without an instance. onCreate stores the application context here,
     * not the activity.
     */
    public static Context context;
    String mIsNotification = "false";
    /**
     * Shared by resetPassword, getLoginResponse and getLogoutResponse, and each call replaces it
     * with a new dialog. The listeners read the field when they run, so they close whichever
     * dialog was created last.
     */
    ProgressDialog progressBar;
    /**
     * Kept as fields so onStop can cancel them. The logout request is held only in a local
     * variable.
     */
    StringRequest stringRequest, gsonRequestPhone, gsonRequestEmail;


    /**
     * Tags attached to the three stored requests and passed to requestQueue.cancelAll in onStop.
     */
    private final static String VOLLEY_REQUEST_RESET_PASSWORD = "reset password";
    private final String VOLLEY_TAG_LOGIN_PHONE = "phone login";
    private final String VOLLEY_TAG_LOGIN_EMAIL = "email login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //set the context for later access
        context = getApplicationContext();


        // This one field takes either an email or a phone number; attemptLogin and
        // getLoginResponse tell the two apart by their format.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);


        mPasswordView = (EditText) findViewById(R.id.password);
        // The keyboard action starts a login when the action id equals R.integer.login or
        // IME_NULL, which a hardware Enter key produces. Returning true consumes the event, and
        // any other action falls through.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.integer.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Opens a dialog asking for a phone number and hands that number to resetPassword.
        final  Button resetForgotPassword = (Button) findViewById(R.id.btn_reset_password);
        resetForgotPassword.setTypeface(Utility.getProximaNovaTypeface(this, Utility.SEMI_BOLD));
        resetForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(LoginActivity.this);
                // Inflated with no parent because the AlertDialog supplies its own container for
                // the view.
                View promptsView = li.inflate(R.layout.edit_text_pop_up, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        LoginActivity.this);

                // set the popup view to the dialog builder
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView
                        .findViewById(R.id.et_popup1);
                // Limits the soft keyboard to digits. The text is passed on as typed, and no
                // length check is made before the request.
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // set dialog message
                alertDialogBuilder
                        .setTitle("Please enter your 10 digit phone number to reset password")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // AlertDialog buttons dismiss the dialog on their own, so only
                                    // the reset request is started here.
                                    public void onClick(DialogInterface dialog,int id) {
                                        // request a password reset for the entered number
                                        resetPassword(String.valueOf(userInput.getText()));

                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


            }
        });

        // Same action as the keyboard listener above: both go through attemptLogin.
        Button mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setTypeface(Utility.getProximaNovaTypeface(getBaseContext(), Utility.REGULAR));
        Button mRegisterButton = (Button) findViewById(R.id.register_button);


        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opens registration without finishing, so Back returns to this form.
                Intent intent = new Intent(getBaseContext(),RegisterActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //method to check whether the user is already logged in
    private void goToMainNavigationIfLoggedIn() {
        //check if user is already logged in
        SharedPreferences sharedPreferences = getSharedPreferences("user_log", MODE_PRIVATE);
        //false if not logged in else true
        mUserLogin = sharedPreferences.getBoolean("log_info", false);
        // getBoolean defaults to false, so a user who has never logged in stays on this screen.
        Log.d(LOG_TAG, mUserLogin + " ");
        //credentials for automatic login
        mPhoneNumber = sharedPreferences.getString("phone_number", DEFAULT);
        mPassword = sharedPreferences.getString("password", DEFAULT);
        // Defaults to 0 when no login has stored a hospital id.
        mHospitalId = sharedPreferences.getInt("hospital_id",0);
        //go to Billing Activity if user is already logged in
        if (mUserLogin != null) {
            // True only after a login handler has committed log_info = true.
            if (mUserLogin) {
                Intent mainIntent = new Intent(this, BillingActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from BillingActivity
                // does not return here. finish() also ends this instance.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
            }
        }
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        // Clears errors left by an earlier attempt so that only the current failures are shown.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String input = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        // The checks below set cancel on failure. Email checks run after the password check, so
        // when both fail, focus goes to the email field.
        boolean cancel = false;
        View focusView = null;

        //check for a valid password, which should be longer than 4 characters if it is not empty
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            // Only a non-empty password shorter than 5 characters is flagged: "abcd" fails and
            // "abcde" passes. An empty password passes this check and is sent.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address or phone number
        if (TextUtils.isEmpty(input)) {
            // An empty identifier is caught first. This matters because "^[0-9]*$" also matches
            // the empty string.
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(input) && !(input.matches("^[0-9]*$"))) {
            // Rejects input with no "@" that is not all digits: "john" fails here, while "a@b" and
            // "123" go on.
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        } else if (!isPhoneNumberValid(input) && input.matches("^[0-9]*$")) {
            // Digit-only input must be exactly 10 digits: "12345" fails with the phone error,
            // while "0123456789" passes.
            focusView = mEmailView;
            mEmailView.setError(getString(R.string.error_invalid_phone_number));
            cancel = true;
        }

        //if error is there set focus on view(mEmailView or mPasswordView) declared above and request focus
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            //now do login

            Log.d(LOG_TAG, "gvjj" + input);
            // The request runs asynchronously. The Login that is returned is not used here; the
            // response listener does all the work.
            getLoginResponse(input, password);

        }
    }


    /**
     * Alert Dialog box alerting invalid login credentials
     */
    private void showAlertDialogBox(String alertTitle) {

        // The server's reply text is added to the title, so an error string from the login
        // endpoint appears after "Oops...".
        new MaterialDialog.Builder(this)
                .title("Oops..."+alertTitle)
                .content("Please check the credentials")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A placeholder email check for UI logic demonstration purposes only.
     */

    private boolean isEmailValid(String email) {
        //TODO: Replace this with your own logic
        return email.contains("@");
    }

    /**
     * validate the phone number entered by user
     * @param phoneNumber number entered by the user
     * @return true if it consists of exactly 10 digits
     */

    private boolean isPhoneNumberValid(String phoneNumber) {

        // Requires exactly ten ASCII digits with nothing else, so spaces, "+" or dashes make it
        // fail.
        return (phoneNumber.matches("^[0-9]{10}$"));
    }

    /**
     * The minimum accepted length is 5 characters.
     */
    private boolean isPasswordValid(String password) {
        //TODO: Replace this with your own logic
        return password.length() > 4;
    }


    /**
     * Replaces the field's adapter, so any earlier suggestions are dropped.
     */
    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Create adapter holding the list of emails to suggest
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

        //set the adapter to the email view
        mEmailView.setAdapter(adapter);
    }

    /**
     * On clicking forgot password, a new password is sent to the user's registered email id and phone number
     *
     * @param phoneNumber registered phone number of the user
     */
    public void resetPassword(final String phoneNumber) {

        // The dialog can be cancelled with Back, but that does not cancel the request itself.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();



        //response from the server
        // Instantiate the RequestQueue.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // POST whose form body comes from getParams. Only the exact replies "Ok" and "Error" get
        // fixed messages; any other reply is shown as it is.
        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://api.pharmacy-backend.example/hospital/reset_password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("Ok")) {
                    Toast.makeText(LoginActivity.this, "New password has been sent to your registered email id and phone number", Toast.LENGTH_SHORT).show();
                } else if (response.equals("Error")) {
                    Toast.makeText(LoginActivity.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_SHORT).show();
                }
                // Closes the dialog only after the reply has been handled.
                progressBar.cancel();
                progressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOG_TAG, "Some error in reset password");
                // The dialog is handed to the shared error helper instead of being closed here.
                Utility.getVolleyErrorResponse(error,LoginActivity.this,progressBar);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {  Map<String, String>  params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body.
                params.put("PHONE_NUMBER", phoneNumber);
                return params;
            }
        };

        // 20-second timeout with 0 retries, so the reset POST is sent once. With no retries, the
        // 1f backoff multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));

        // Lets onStop cancel this request by tag, including earlier reset requests whose field
        // reference has been overwritten.
        stringRequest.setTag(VOLLEY_REQUEST_RESET_PASSWORD);
        requestQueue.add(stringRequest);
    }


    /**
     * Log in user by deserializing server response and
     * storing user information in shared preferences
     *
     * @param input    phone number or email to log in with
     * @param password password to log in with
     * @return the last parsed login response; the request itself completes asynchronously
     */

    public Login getLoginResponse(final String input, final String password) {
        // Replaces any dialog left by an earlier call. The response listeners close whichever
        // dialog is in the field when they run.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();

        //response from the server
        // Instantiate the RequestQueue.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();


        // Exactly 10 digits selects the phone request, and anything else is sent as EMAIL.
        // attemptLogin has already rejected digit-only input of any other length.
        if (input.matches("^[0-9]{10}$")) {

            // Request a string response from the provided URL.
            gsonRequestPhone = new StringRequest(com.android.volley.Request.Method.POST, "https://api.pharmacy-backend.example/hospital/login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success is decided by Utility.isJSONValid, not by this class's own
                    // isJSONValid method.
                    if (Utility.isJSONValid(response)) {

                        SharedPreferences sharedPreferences = getSharedPreferences("user_log", MODE_PRIVATE);
                        SharedPreferences.Editor loginPreferencesEditor = sharedPreferences.edit();
                        Gson gson = new Gson();
                        // Maps the JSON reply onto Login. It is also stored in loginData, which
                        // later calls to getLoginResponse return.
                        loginData = gson.fromJson(response, Login.class);

                        //putting obtained data in shared preferences

                        loginPreferencesEditor.putString("name", loginData.getNAME());
                        loginPreferencesEditor.putString("phone_number", loginData.getPHONE_NUMBER());
                        loginPreferencesEditor.putString("email", loginData.getEMAIL());
                        // The reply is not read for a password, so the password typed by the user
                        // is the one saved.
                        loginPreferencesEditor.putString("password", password);
                        loginPreferencesEditor.putInt("hospital_id",loginData.getHOSPITAL_ID());
                        // Only the phone branch stores patient_counter_key. An email login leaves
                        // any earlier value in place.
                        loginPreferencesEditor.putInt("patient_counter_key",loginData.getPATIENT_COUNTER());
                        loginPreferencesEditor.putString("referral_code",loginData.getREFERRAL_CODE());

                        // This is the flag goToMainNavigationIfLoggedIn checks.
                        loginPreferencesEditor.putBoolean("log_info", true);
                        if ((loginData.getADDRESS()!=null)) {
                            // Every address writes the same four keys, so only the last one in the
                            // list is kept. With two addresses, the second one's city is stored.
                            for (Login.ADDRESSBean address : loginData.getADDRESS()) {
                                loginPreferencesEditor.putString("address_line_1_key", address.getLINE_1());
                                loginPreferencesEditor.putString("address_city_key", address.getCITY());
                                loginPreferencesEditor.putString("address_street_key", address.getSTREET());
                                loginPreferencesEditor.putString("address_pin_key", String.valueOf(address.getPIN()));
                            }
                        }
                        // commit writes to disk synchronously before the activity switch below.
                        // The email branch uses apply instead.
                        loginPreferencesEditor.commit();

                        Log.d(LOG_TAG,loginData.getNAME());

                        //inserting doctor(s) of this pharmacy store in database
                        for (Login.DOCTORSBean doctor : loginData.getDOCTORS()) {

                            // Copies the server's doctor bean into the DTO used for local storage.
                            // getWebId is then the key for the duplicate check.
                            DoctorData doctorData = new DoctorData(
                                    doctor.getNAME(),
                                    doctor.getPHONE_NUMBER(),
                                    doctor.getEMAIL(),
                                    doctor.getPHOTO(),
                                    doctor.getSPECIALIZATION(),
                                    doctor.getQUALIFICATION(),
                                    doctor.getAGE(),
                                    doctor.getSEX(),
                                    doctor.getDOCTOR_ID(),
                                    doctor.getREGISTRATION_NUMBER()
                            );
                            //check whether the doctor is already in the Database
                            if (!isDoctorInDatabase(doctorData.getWebId())) {
                                // Returns the new local row id, which is later narrowed to int for
                                // DocData.
                                long doctorLocalId = PharmacyContentProvider.insertDoctorData(getContentResolver(), doctorData);
                                String tempDoctorListGson = getSharedPreferences("doctor_list_pref", MODE_PRIVATE).
                                        getString("doctor_list_key", Utility.DEFAULT_STRING_VALUE);
                                Log.d(LOG_TAG,"saved doctor list is " + tempDoctorListGson);
                                List<DocData> existing_doctor_list;
                                // Utility.DEFAULT_STRING_VALUE means nothing has been saved yet,
                                // so a new list is started instead of parsing.
                                if (!tempDoctorListGson.equals(Utility.DEFAULT_STRING_VALUE)) {
                                    existing_doctor_list = gson.fromJson(tempDoctorListGson, new TypeToken<ArrayList<DocData>>() {
                                    }.getType());
                                }else{
                                    existing_doctor_list = new ArrayList<>();
                                }
                                // Pairs the local row id with the doctor's name, specialization
                                // and phone. The web id is set separately below.
                                DocData doc = new DocData((int)doctorLocalId,doctorData.getName(),doctorData.getSpecialization(),doctorData.getPhoneNumber());
                                doc.setWebId(doctorData.getWebId());
                                existing_doctor_list.add(doc);
                                // The whole list is written back after each insert. apply updates
                                // the in-memory preferences at once, so the next doctor in the
                                // loop reads the list including this one. Three new doctors mean
                                // three read-append-write cycles.
                                getSharedPreferences("doctor_list_pref", MODE_PRIVATE).
                                        edit().putString("doctor_list_key", gson.toJson(existing_doctor_list)).apply();
                            }
                        }
                        progressBar.cancel();
                        progressBar.dismiss();
                        // Clears the task, as on the already-logged-in path, so Back leaves the
                        // app instead of returning to this form.
                        Intent intent = new Intent(getBaseContext(), BillingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else if (response.equals("this device already logged in ...")){
                        //reset the session cookie and log out the session stored for this hospital id
                        getSharedPreferences("session_cookie", MODE_PRIVATE).edit().putString(
                                "cookie_response", "default_value").apply();
                        // After "cookie_response" has been reset to "default_value", installs a
                        // new process-wide CookieHandler backed by MyCookieStore that accepts all
                        // cookies.
                        CookieHandler.setDefault(new CookieManager(new MyCookieStore(LoginActivity.this), CookiePolicy.ACCEPT_ALL));

                        Toast.makeText(LoginActivity.this, "this device already logged in ...", Toast.LENGTH_SHORT).show();
                        progressBar.cancel();
                        progressBar.dismiss();

                        SharedPreferences loginSharedPreferences =
                                getSharedPreferences("user_log", MODE_PRIVATE);
                        // This path saves nothing, so the id comes from an earlier successful
                        // login, or is -1 if none was stored.
                        int tempHospitalIdToLogout = loginSharedPreferences.getInt("hospital_id", -1);
                        // getLogoutResponse replaces progressBar with its own "Logging out"
                        // dialog, which is closed when the logout reply arrives.
                        getLogoutResponse(tempHospitalIdToLogout);

                    }else {
                        progressBar.cancel();
                        progressBar.dismiss();
                        // Any reply that is neither JSON nor the already-logged-in text is shown
                        // as the alert title.
                        showAlertDialogBox(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utility.getVolleyErrorResponse(error, LoginActivity.this, progressBar);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The phone branch sends PHONE_NUMBER, and the email branch sends EMAIL; both
                    // send PASSWORD.
                    params.put("PHONE_NUMBER", input);
                    params.put("PASSWORD", password);
                    return params;
                }
            };
            // Tagged so onStop can cancel it, together with any earlier phone login still queued
            // under the same tag.
            gsonRequestPhone.setTag(VOLLEY_TAG_LOGIN_PHONE);
            requestQueue.add(gsonRequestPhone);
        } else {
            // Request a string response from the provided URL.
            gsonRequestEmail = new StringRequest(com.android.volley.Request.Method.POST, "https://api.pharmacy-backend.example/hospital/login", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Same as the phone branch, except that there is no already-logged-in
                    // handling, patient_counter_key is not stored, and the preferences are saved
                    // with apply.
                    if (Utility.isJSONValid(response)) {

                        SharedPreferences sharedPreferences = getSharedPreferences("user_log", MODE_PRIVATE);
                        SharedPreferences.Editor loginPreferencesEditor = sharedPreferences.edit();
                        Gson gson = new Gson();
                        loginData = gson.fromJson(response, Login.class);
                        Log.d(LOG_TAG, "Login response " + response);

                        //putting obtained data in shared preferences

                        loginPreferencesEditor.putString("name", loginData.getNAME());
                        loginPreferencesEditor.putString("phone_number", loginData.getPHONE_NUMBER());
                        loginPreferencesEditor.putString("email", loginData.getEMAIL());
                        loginPreferencesEditor.putString("password", password);
                        loginPreferencesEditor.putInt("hospital_id", loginData.getHOSPITAL_ID());
                        loginPreferencesEditor.putString("referral_code", loginData.getREFERRAL_CODE());
                        if ((loginData.getADDRESS() != null)) {
                            for (Login.ADDRESSBean address : loginData.getADDRESS()) {
                                loginPreferencesEditor.putString("address_line_1_key", address.getLINE_1());
                                loginPreferencesEditor.putString("address_city_key", address.getCITY());
                                loginPreferencesEditor.putString("address_street_key", address.getSTREET());
                                loginPreferencesEditor.putString("address_pin_key", String.valueOf(address.getPIN()));
                            }
                        }
                        loginPreferencesEditor.putBoolean("log_info", true);
                        // apply updates memory at once and writes to disk in the background, so
                        // BillingActivity reads the new values even if the write is still pending.
                        loginPreferencesEditor.apply();

                        //inserting doctor(s) of this pharmacy store in database
                        for (Login.DOCTORSBean doctor : loginData.getDOCTORS()) {

                            DoctorData doctorData = new DoctorData(
                                    doctor.getNAME(),
                                    doctor.getPHONE_NUMBER(),
                                    doctor.getEMAIL(),
                                    doctor.getPHOTO(),
                                    doctor.getSPECIALIZATION(),
                                    doctor.getQUALIFICATION(),
                                    doctor.getAGE(),
                                    doctor.getSEX(),
                                    doctor.getDOCTOR_ID(),
                                    doctor.getREGISTRATION_NUMBER()
                            );
                            //check whether the doctor is already in the Database
                            if (!isDoctorInDatabase(doctorData.getWebId())) {
                                // Same duplicate check and read-append-write of the doctor list as
                                // in the phone branch.
                                long doctorLocalId = PharmacyContentProvider.insertDoctorData(getContentResolver(), doctorData);
                                String tempDoctorListGson = getSharedPreferences("doctor_list_pref", MODE_PRIVATE).
                                        getString("doctor_list_key", Utility.DEFAULT_STRING_VALUE);
                                Log.d(LOG_TAG,"saved doctor list is " + tempDoctorListGson);
                                List<DocData> existing_doctor_list;
                                if (!tempDoctorListGson.equals(Utility.DEFAULT_STRING_VALUE)) {
                                    existing_doctor_list = gson.fromJson(tempDoctorListGson, new TypeToken<ArrayList<DocData>>() {
                                    }.getType());
                                }else{
                                    existing_doctor_list = new ArrayList<>();
                                }
                                DocData doc = new DocData((int)doctorLocalId,doctorData.getName(),doctorData.getSpecialization(),doctorData.getPhoneNumber());
                                doc.setWebId(doctorData.getWebId());
                                existing_doctor_list.add(doc);
                                getSharedPreferences("doctor_list_pref", MODE_PRIVATE).
                                        edit().putString("doctor_list_key",  gson.toJson(existing_doctor_list)).apply();
                            }
                        }
                        progressBar.cancel();
                        progressBar.dismiss();
                        Intent intent = new Intent(getBaseContext(), BillingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        progressBar.cancel();
                        progressBar.dismiss();
                        showAlertDialogBox(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utility.getVolleyErrorResponse(error, LoginActivity.this, progressBar);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("EMAIL", input);
                    params.put("PASSWORD", password);
                    return params;
                }
            };
            // Tagged for cancellation in onStop.
            gsonRequestEmail.setTag(VOLLEY_TAG_LOGIN_EMAIL);
            requestQueue.add(gsonRequestEmail);
        }
        // Returned before the request finishes. On a first call this is null; later calls return
        // the previous login's data.
        return loginData;
    }

    /*
    Logs out the session of the given hospital id.
    param id is hospital_id of current user.
     */
    public String getLogoutResponse(final int id) {

        // Replaces the shared dialog field, which the logout listeners close.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Logging out ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();

        // Instantiate the RequestQueue.
        RequestQueue requestQueue;
        // A local variable that hides the field, and the request gets no tag, so onStop cannot
        // cancel it.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();

        // Request a string response from the provided URL.
        StringRequest logoutRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://api.pharmacy-backend.example/hospital/logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Jordan", "Inside onResponse ------  " + response);
                progressBar.cancel();
                progressBar.dismiss();
                // The dialog is closed on every reply, but only "Ok" produces a message; other
                // replies are dropped without notice.
                if (response.equals("Ok")) {
                    Toast.makeText(getBaseContext(), "Logout sucessfull, please try to login again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.getVolleyErrorResponse(error, LoginActivity.this, progressBar);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Sets the form Content-Type explicitly to match the form-encoded params from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The hospital id read from preferences is sent under the key DOCTOR_ID, for
                // example -1 when none was stored.
                params.put("DOCTOR_ID", String.valueOf(id));
                return params;
            }

        };
        requestQueue.add(logoutRequest);
        // Always returns an empty string. The outcome is reported only through the dialog and the
        // toast.
        return "";
    }

    @Override
    protected void onStop() {
        super.onStop();
        // a cancelled request calls no listener, so its progress dialog is closed here
        if (progressBar != null) {
            // Closes the last dialog created, because a cancelled request runs neither of its
            // listeners.
            progressBar.dismiss();
        }
        //cancel the request queue
        if (stringRequest != null){
            // Cancels the stored request, and cancelAll by tag also reaches earlier requests of
            // the same kind whose field reference was overwritten by a later call.
            stringRequest.cancel();
            if (requestQueue!=null) {
                requestQueue.cancelAll(VOLLEY_REQUEST_RESET_PASSWORD);
            }
        }
        // Same as above for the phone login.
        if (gsonRequestPhone != null){
            gsonRequestPhone.cancel();
            if (requestQueue!=null) {
                requestQueue.cancelAll(VOLLEY_TAG_LOGIN_PHONE);
            }
        }
        // Same as above for the email login.
        if (gsonRequestEmail != null){
            gsonRequestEmail.cancel();
            if (requestQueue!=null) {
                requestQueue.cancelAll(VOLLEY_TAG_LOGIN_EMAIL);
            }
        }

    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array: "{}" and "[1]" return
     * true, "Ok" returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            // Only parsed to test the format; the result is discarded.
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                // Reached only when the text is not an object.
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    //checks whether a doctor with the given web id is already stored
    public boolean isDoctorInDatabase ( int doctorWebId){

        // Only the existence of a row is used, so the columns chosen here do not affect the
        // result.
        String[] projection = {
                "doctor_web_id",
                "doctor_name",
                "_id"
        };
        // The id is an int, so the clause is a plain numeric comparison such as doctor_web_id =
        // 42, and no selection arguments are needed.
        String whereClause = "doctor_web_id = " + doctorWebId;


        // Goes through the content resolver, the same route
        // PharmacyContentProvider.insertDoctorData writes through.
        Cursor cursor = getContentResolver().query(

                PharmacyContract.DoctorEntry.CONTENT_URI,
                projection,
                whereClause,
                null,//args to whereClause
                null

        );

        try {
            // True if at least one matching row exists. Duplicates in the table still count as one
            // match.
            if (cursor.moveToNext()) {
                return true;
            }else {
                return false;
            }
        } catch (NullPointerException e) {
            // A null cursor throws here. The exception is caught and logged, and the method then
            // returns false at the end.
            e.printStackTrace();
        }finally {
            // The finally block closes the cursor before either return takes effect.
            if (cursor!=null){
                cursor.close();
            }

        }
        return false;
    }
}
