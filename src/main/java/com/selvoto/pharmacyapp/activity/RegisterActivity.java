/*
 * Shows the registration screen by inflating activity_register, with no further behaviour attached
 * here.
 */
package com.selvoto.pharmacyapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selvoto.pharmacyapp.R;

public class RegisterActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }
}
