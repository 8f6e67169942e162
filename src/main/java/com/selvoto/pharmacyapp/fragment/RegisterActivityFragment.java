/*
 * Collects a registration form, checks each field on the client, and posts the accepted values as
 * a form-encoded request to a fixed register endpoint through the app's shared Volley queue. A
 * button click runs attemptRegister, which validates the fields and fills mParams. It then calls
 * getRegisterResponse, which shows a progress dialog and queues a StringRequest whose getParams
 * hands Volley that same map. A "Success" reply leads to a dialog offering the login screen, any
 * other reply to an error dialog, and network errors go to Utility. The request, queue and dialog
 * are kept in fields so onStop can cancel the request and close the dialog.
 */
package com.selvoto.pharmacyapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.activity.LoginActivity;
import com.selvoto.pharmacyapp.custom.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivityFragment extends Fragment {

    private static final String LOG_TAG = RegisterActivityFragment.class.getSimpleName();
    private EditText mName;
    private EditText mPhoneNumber;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mPin;
    private EditText mStreet;
    private EditText mBuildingNo;
    private EditText mCity;
    private Button mBtnRegister;
    /**
     * Filled by attemptRegister and read later by the request's getParams, so it holds the values
     * of the most recent attempt.
     */
    Map<String, String> mParams;
    RequestQueue queue;
    /**
     * Most recently queued request, kept so onStop can cancel it.
     */
    StringRequest sr;
    /**
     * Every register request carries this tag, so onStop can cancel all of them together, not only
     * the latest one held in sr.
     */
    private static final String VOLLEY_TAG_REGISTER = "register_tag";
    /**
     * Spinner shown while a request is in flight. A new one is made on each attempt, and it is
     * closed by the response handlers or by onStop.
     */
    private ProgressDialog progressBar;
    private SharedPreferences mPreferences;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    private int gender = 0;
    public RegisterActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mPreferences = getActivity().getSharedPreferences("user_log", Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        mName = (EditText) rootView.findViewById(R.id.etName);
        mPhoneNumber = (EditText) rootView.findViewById(R.id.etPhoneNumber);
        mEmail = (EditText) rootView.findViewById(R.id.etEmailRegister);
        mPassword = (EditText) rootView.findViewById(R.id.etPassword);
        mPin = (EditText) rootView.findViewById(R.id.etPIN);
        mStreet = (EditText) rootView.findViewById(R.id.etStreet);
        mBuildingNo = (EditText) rootView.findViewById(R.id.etBuildingNo);
        mCity = (EditText) rootView.findViewById(R.id.etCity);
        mBtnRegister = (Button) rootView.findViewById(R.id.btnRegister_button);
        mBtnRegister.setTypeface(Utility.getProximaNovaTypeface(getContext(), Utility.REGULAR));
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        return rootView;
    }

    /**
     * Only sends the request when every field passes. Each field that fails gets an error marker.
     * Name, phone, password, PIN, street, building number and city are required. Email is optional
     * but must be valid when given. Phone, password and PIN also go through Utility format checks
     * once they are non-empty.
     */
    public void attemptRegister() {
        // A fresh map on each attempt, so values from an earlier attempt never carry over.
        mParams = new HashMap<>();
        // Reset errors.
        mName.setError(null);
        mPhoneNumber.setError(null);
        mEmail.setError(null);
        mPassword.setError(null);
        mPin.setError(null);
        mStreet.setError(null);
        mBuildingNo.setError(null);
        mCity.setError(null);

        // Store values at the time of the registration attempt.
        String firstname = mName.getText().toString();
        String phone_number = mPhoneNumber.getText().toString();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        String pin = mPin.getText().toString();
        String street = mStreet.getText().toString();
        String building_no = mBuildingNo.getText().toString();
        String city = mCity.getText().toString();

        boolean cancel = false;
        // Each failing check overwrites this, so focus ends on the last failing field in check
        // order. With both name and city empty, focus goes to city.
        View focusView = null;


        //Check for a valid name.
        if (TextUtils.isEmpty(firstname)) {
            mName.setError(getString(R.string.error_field_required));
            focusView = mName;
            cancel = true;

        }
        //Check for a valid phone number
        if (TextUtils.isEmpty(phone_number)) {
            mPhoneNumber.setError(getString(R.string.error_field_required));
            focusView = mPhoneNumber;
            cancel = true;
        } else if (!Utility.isPhoneNumberValid(phone_number)) {
            mPhoneNumber.setError(getString(R.string.error_invalid_phone_number));
            focusView = mPhoneNumber;
            cancel = true;
        }

        //Check for a valid email address, if the user entered one.
        if (!Utility.isEmailValid(email) && !(TextUtils.isEmpty(email))) {
            mEmail.setError(getString(R.string.error_invalid_email));
            focusView = mEmail;
            cancel = true;
        }


        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.error_field_required));
            focusView = mPassword;
            cancel = true;
        } else if (!Utility.isPasswordValid(password)) {
            mPassword.setError(getString(R.string.error_invalid_password));
            focusView = mPassword;
            cancel = true;
        }
        //Checking for pin number.
        if (TextUtils.isEmpty(pin)) {
            mPin.setError(getString(R.string.error_field_required));
            focusView = mPin;
            cancel = true;
        } else if (!Utility.isPINNumberValid(pin)) {
            mPin.setError(getString(R.string.error_invalid_pin));
            focusView = mPin;
            cancel = true;
        }

        //Check for a valid Street
        if (TextUtils.isEmpty(street)) {
            mStreet.setError(getString(R.string.error_field_required));
            focusView = mStreet;
            cancel = true;

        }
        //Check for a valid Building no
        if (TextUtils.isEmpty(building_no)) {
            mBuildingNo.setError(getString(R.string.error_field_required));
            focusView = mBuildingNo;
            cancel = true;

        }
        //Check for a valid city
        if (TextUtils.isEmpty(city)) {
            mCity.setError(getString(R.string.error_field_required));
            focusView = mCity;
            cancel = true;

        }


        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {

            // After validation only email can be empty, so EMAIL is the one key that may be left
            // out. The building number is sent under LINE_1.
            if (!firstname.equals("")) mParams.put("NAME", firstname);
            if (!phone_number.equals(""))
                mParams.put("PHONE_NUMBER", phone_number);
            if (!email.equals("")) mParams.put("EMAIL", email);
            if (!password.equals("")) mParams.put("PASSWORD", password);
            if (!pin.equals("")) mParams.put("PIN", pin);
            if (!street.equals("")) mParams.put("STREET", street);
            if (!building_no.equals("")) mParams.put("LINE_1", building_no);
            if (!city.equals("")) mParams.put("CITY", city);
            getRegisterResponse(password);

        }
    }
    /**
     * Shows a spinner, builds a form POST from mParams and adds it to the shared queue. The call
     * returns at once, and the outcome is handled later in the listeners that Volley runs on the
     * main thread. Nothing assigns results[0], so this returns null, and attemptRegister ignores
     * the value.
     */
    public String getRegisterResponse(final String password) {
        final String[] results = new String[1];
        queue = VolleySingleton.getInstance(getContext()).getRequestQueue();


        progressBar = new ProgressDialog(getContext());
        // Back can dismiss the spinner, but that does not cancel the request, which keeps running.
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        progressBar.show();


        sr = new StringRequest(Request.Method.POST, "https://api.pharmacy-backend.example/hospital/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DevLog", "Response is " + response);
                // This is an exact string match. Any other body, including a success text with
                // different case or spacing, is shown as an error message.
                if (response.equals("Success")) {
                    progressBar.cancel();
                    progressBar.dismiss();
                    showAlertDialogBox(response);
                } else {
                    // The spinner stays up behind this dialog and is only closed when Ok is
                    // pressed.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage(response)

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressBar.cancel();
                                    progressBar.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is handed over with the error. This listener does not close it
                // itself.
                Utility.getVolleyErrorResponse(error, getActivity(), progressBar);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Log only the field names; the values include the password.
                Log.d(LOG_TAG, mParams.keySet().toString());

                // Volley calls this while encoding the body, so it sends mParams as it stands at
                // that moment, form-encoded.
                return mParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the same encoding that Volley applies to the getParams map.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Add a request tag
        sr.setTag(VOLLEY_TAG_REGISTER);
        // Add the request to the RequestQueue.
        queue.add(sr);
        return results[0];
    }

    /**
     * Cancelled Volley requests do not deliver to their listeners. This keeps responses from
     * reaching a fragment that has stopped, and closes the progress dialog no listener will close.
     */
    @Override
    public void onStop() {
        super.onStop();
        // sr.cancel covers only the latest request. cancelAll by tag also reaches earlier requests
        // left over from repeated taps.
        if (sr != null) {
            sr.cancel();
        }
        if (queue != null) {
            queue.cancelAll(VOLLEY_TAG_REGISTER);
        }
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    /**
     * The title is the server reply, which is always "Success" on the one path that calls this.
     * Yes opens LoginActivity without finishing the host activity, so back returns here. No just
     * closes the dialog.
     */
    private void showAlertDialogBox(String title) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage("Registration successful, Do you want to login?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);

                        RegisterActivityFragment.this.startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }


}
