/*
 * Startup screen that either skips straight to billing or offers sign-in and registration.
 * onCreate first reads the saved login state from the private "user_log" preferences. If the
 * stored "log_info" flag is true, it opens BillingActivity and finishes itself. Otherwise the two
 * buttons stay active and open LoginActivity or RegisterActivity.
 */
package com.selvoto.pharmacyapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;

public class OpeningActivity extends AppCompatActivity {

    /**
     * Fallback value returned when no phone number or password has been saved under "phone_number"
     * or "password".
     */
    private final  String DEFAULT = "default_username_password_phone_number";
    private final String LOG_TAG = LoginActivity.class.getSimpleName();

    private Boolean mUserLogin;
    private String mPhoneNumber;
    private String mPassword;
    private int mDoctorId;
    String mIsNotification = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);

        if (getIntent() != null) {
            // getStringExtra yields null when the launching intent has no "notify" extra, which
            // replaces the "false" default.
            mIsNotification = getIntent().getStringExtra("notify");
        }

        // This check runs before the buttons are wired. finish() does not stop the rest of
        // onCreate, so the buttons are still set up even when the screen is leaving.
        goToMainNavigationIfLoggedIn();

        Button mSigninBtn = (Button) findViewById(R.id.btn_sign_in);
        mSigninBtn.setTypeface(Utility.getProximaNovaTypeface(getBaseContext(), Utility.REGULAR));

        Button mRegisterBtn = (Button) findViewById(R.id.btn_register_in);
        mRegisterBtn.setTypeface(Utility.getProximaNovaTypeface(getBaseContext(), Utility.REGULAR));

        mSigninBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the stored phone, password and hospital id into the fields, but only the "log_info"
     * flag decides whether to navigate.
     */
    private void goToMainNavigationIfLoggedIn() {

        SharedPreferences sharedPref = OpeningActivity.this.getSharedPreferences("user_log", Context.MODE_PRIVATE);
        // getBoolean returns false when the key was never written, so only an explicitly saved
        // true opens billing.
        mUserLogin = sharedPref.getBoolean("log_info", false);
        Log.d("Alex", mUserLogin + " ");
        mPhoneNumber = sharedPref.getString("phone_number", DEFAULT);
        mPassword = sharedPref.getString("password",DEFAULT);
        mDoctorId = sharedPref.getInt("hospital_id", 0);
        if (mUserLogin != null && mUserLogin) {
            Intent intent = new Intent(this, BillingActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP together with finish() takes this screen off the back stack,
            // so Back from billing does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }
}
