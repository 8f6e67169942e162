/*
 * Static helpers for the pharmacy app, plus shared key strings and integer codes. The helpers turn
 * Volley failures into an alert dialog, and format and shift dates. They also compute ages and day
 * counts, load font variants from assets, check runtime storage permissions, round to two decimals
 * and decode Base64 images. The rest check the network, classify dose-form names and validate
 * simple input. No method reads or writes a field other than the constants, and each builds its
 * own formatters per call. Several date helpers share the "yyyy-MM-dd HH:mm:ss" pattern, which is
 * the pattern formatDateToSimpleFormat expects as input.
 */
package com.selvoto.pharmacyapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use them through the class name without creating an instance.
 */
public class Utility {
    public static String DEFAULT_STRING_VALUE = "default_string_value";
    public static final String LOG_KEY = "log_info";
    public static final String NOT_AVAILABLE = "n/a";
    /**
     * This key contains the path of the photo
     * stored in the fileStorage
     */
    public final static String PHOTO_KEY = "photo_path";
    /**
     * This key contains the path of the logo
     * stored in the file storage
     */
    public final static String LOGO_KEY_LOCAL = "logo_key_path";
    /**
     * These constants are lookup names for stored values, so changing a string means entries
     * written under the old string are no longer found by the new one.
     */
    public final static String HISTORY_PAGE_NUMBER_KEY = "history_page_number";
    public final static String NAME_KEY = "name";
    public final static String EMAIL_KEY = "email";
    public final static String PHONE_NUMBER_KEY = "phone_number";
    public final static String ADDRESS_LINE_1_KEY = "address_line_1_key";
    public final static String ADDRESS_CITY_KEY = "address_city_key";
    public final static String ADDRESS_STREET_KEY = "address_street_key";
    public final static String ADDRESS_PIN_KEY = "address_pin_key";
    public final static String PASSWORD_KEY = "password";
    public final static String REFERRAL_CODE_KEY = "referral_code";
    public static final String SETTINGS_PDF_ORGANISATION_NAME = "pdf_clinic_or_hospital_name";
    public static final String SETTINGS_PDF_WEBSITE_NAME = "pdf_website_name";
    public static final String SETTINGS_PDF_ALLOW_ORGANISATION_DETAILS = "allow_pdf_organisation_details";
    public static final String SETTINGS_PDF_ADDRESS = "pdf_address";
    public static final String SETTINGS_PDF_SIZE_TYPE = "pdf_size_type";
    public static final String SETTINGS_PDF_LEFT_SPACING = "set_pdf_left_spacing";
    public static final String SETTINGS_PDF_RIGHT_SPACING = "set_pdf_right_spacing";
    public static final String SETTINGS_PDF_HEADER_SPACING = "set_pdf_header_spacing";
    public static final String SETTINGS_PDF_FOOTER_SPACING = "set_pdf_footer_spacing";
    public static final String SETTINGS_PDF_FONT_SIZING = "set_pdf_font_sizing";
    public static final String SETTINGS_PDF_ALLOW_LEFT_SPACING = "allow_left_spacing";
    public static final String SETTINGS_PDF_ALLOW_RIGHT_SPACING = "allow_right_spacing";
    public static final String SETTINGS_PDF_ALLOW_HEADER_SPACING = "allow_header_spacing";
    public static final String SETTINGS_PDF_ALLOW_FOOTER_SPACING = "allow_footer_spacing";
    public static final String SETTINGS_PDF_ALLOW_FONT_SIZING = "allow_font_sizing";
    public static final String SETTINGS_PDF_ALLOW_RX_SYMBOL = "allow_rx_symbol";
    public static final String SETTINGS_PDF_FONT_TYPE = "pdf_font_type";
    public static final String SETTINGS_PATIENT_DISPLAY_TIME = "patient_display_time_settings";
    public static final String SETTINGS_ALLOW_INK_LITE_MODE = "enable_lite_mode";
    public static final String SETTINGS_VACCINE_BILLING = "allow_vaccine_billing";
    public static final String SETTINGS_ALLOW_LOGO = "enable_logo";
    public static final String SETTINGS_BILL_DISCOUNT = "bill_discount_settings";
    public static final String SETTINGS_GST_NUMBER = "gst_number";
    public final static String USER_LOG_PREF = "user_log";
    public final static String DOCTOR_LIST_KEY = "doctor_list_key";
    public final static String DOCTOR_LIST_PREF = "doctor_list_pref";
    public final static String HOSPITAL_ID_KEY = "hospital_id";
    /*Constants for type of search*/
    public final static int UNIFORM_SEARCH_LOADER = 7;
    /**
     * These loader ids, together with UNIFORM_SEARCH_LOADER above, are all distinct, and that
     * matters because a LoaderManager keys loaders by id and would reuse or replace one that
     * shared an id.
     */
    public static final int BILL_SEARCH_LOADER = 8;
    public static final int BILL_DETAIL_LOADER = 9;
    public static final int PATIENT_QUEUED_QUERY = 10;
    public static final int ASSIGNED_DOCTOR_ID_AND_DATE = 6;
    public static final int DOCTOR_SEARCH_LOADER = 11;
    /**
     * Style codes 0 to 4 are the values that getProximaNovaTypeface switches on.
     */
    public static final int REGULAR = 0;
    public static final int SEMI_BOLD = 1;
    public static final int BOLD = 2;
    public static final int ITALIC = 3;
    public static final int THIN = 4;
    /*
   * File permissions
  */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 112;
    /**
     * These request codes come back in the Activity's onRequestPermissionsResult, where they tell
     * which of the two requests the user answered.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public final static String PATIENT_COUNTER_KEY = "patient_counter_key";

    /**
     * Builds a user-facing message and shows it in an alert only when a progress dialog is passed
     * in. The message starts as the unknown-error text. With no HTTP response, timeouts and lost
     * connections get their own text. With a response, the body is read as JSON with "status" and
     * "message" keys, and codes 404, 401, 400 and 500 get specific text; 401, 400 and 500 put the
     * server's message in front of it. Any other status code keeps the unknown-error text. With a
     * null activity, only the stack trace is printed.
     */
    public static void getVolleyErrorResponse(VolleyError error, Activity activity, final ProgressDialog progressBar) {
        String errorMessage;
        NetworkResponse response = error.networkResponse;
        if (activity != null) {
            errorMessage = activity.getString(R.string.unknown_error);
            if (response == null) {
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // NoConnectionError falls through to the unknown-error text.
                if (error.getClass().equals(TimeoutError.class)) {
                    errorMessage = activity.getString(R.string.request_timeout);
                } else if (error.getClass().equals(NoConnectionError.class)) {
                    errorMessage = activity.getString(R.string.no_connection);
                }
            } else {
                // The body bytes are decoded with the platform's default charset.
                String result = new String(response.data);
                try {
                    JSONObject errorMeta = new JSONObject(result);
                    // getString throws when a key is missing or the body is not a JSON object; the
                    // catch below then skips the status-code mapping, so even a 404 keeps the
                    // unknown-error text.
                    String message = errorMeta.getString("status");
                    String value = errorMeta.getString("message");
                    Log.e("Error Status", message);
                    Log.e("Error Message", value);
                    if (response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        errorMessage = activity.getString(R.string.error_404);
                    } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        errorMessage = value + activity.getString(R.string.error_401);
                    } else if (response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        errorMessage = value + activity.getString(R.string.error_400);
                    } else if (response.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        errorMessage = value + activity.getString(R.string.error_500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Tapping OK cancels and then dismisses the caller's progress dialog, so the spinner
            // stays up until the user acknowledges the error.
            if (progressBar != null) {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.cancel();
                                progressBar.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            Log.i("Error", errorMessage);
        }
        // This runs even when activity is null, so the failure is always logged somewhere.
        error.printStackTrace();
    }

    /**
     * Returns the current device-local time as "yyyy-MM-dd HH:mm:ss"; the English locale keeps
     * digits and separators ASCII whatever the device language.
     */
    public static String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date1 = new Date();
        return simpleDateFormat.format(date1);
    }

    public static Typeface getProximaNovaTypeface(Context context, int code) {
        // This first load is what gets returned when code is outside 0 to 4, so an unknown style
        // falls back to regular. Each call reads the font asset again.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-regular.ttf");
        switch (code) {
            case REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-regular.ttf");
                break;
            case SEMI_BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-semibold.ttf");
                break;
            case BOLD:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-bold.ttf");
                break;
            case ITALIC:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-italic.ttf");
                break;
            case THIN:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/proxima-nova-thin.ttf");
                break;
        }
        return typeface;
    }

    /**
     * Returns the local time that many hours before now, as "yyyy-MM-dd HH:mm:ss", except that an
     * hour of 0 returns the literal string "0" instead of the current time. A negative hour moves
     * forward in time.
     */
    public static String getHoursBeforeDate(int hour) {
        String result;
        if (hour != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            // Calendar.add carries across day boundaries; for example, 30 hours goes back one day
            // and six hours.
            calendar.add(Calendar.HOUR_OF_DAY, -hour);
            result = simpleDateFormat.format(calendar.getTime());
            return result;
        }
        return "0";
    }

    /**
     * Returns true only when running below Android M or when the write permission is already held.
     * Otherwise it starts the system request and returns false; the outcome arrives later in
     * onRequestPermissionsResult with code 112. When the permission is missing on M or later, the
     * context must be an Activity, or the casts throw ClassCastException. Both the rationale
     * branch and the other branch make the same request.
     */
    public static boolean checkWritePermission(final Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                granted = true;
                // Permission has already been granted
            }
        } else {
            // Runtime permissions are not needed before Android M
            granted = true;
        }
        return granted;
    }

    /**
     * Works like checkWritePermission for the read permission and code 123, except for the
     * rationale case. There it first shows an explanatory dialog and requests only when the user
     * taps the positive button. It still returns false at once in every path that is not already
     * granted.
     */
    public static boolean checkReadPermission(final Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Because the dialog is cancelable, dismissing it with back or an outside tap
                    // means no request is ever made.
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    builder.create().show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                    // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                granted = true;
                // Permission has already been granted
            }
        } else {
            // Runtime permissions are not needed before Android M
            granted = true;
        }
        return granted;
    }

    /**
     * Turns a timestamp such as "…T10:15:00.000Z" into month and two-digit year, "MM-yy". If
     * parsing fails or the input is null, the current month and year are returned instead, so
     * callers never get null.
     */
    public static String getTimeInSimpleDateFormat(String currentTime) {
        SimpleDateFormat dateFormat;
        // The quoted 'Z' is matched as a literal character, not as a zone, so the input is
        // interpreted in the device's default time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-yy", Locale.getDefault());
        String dateText = simpleDateFormat.format(new Date());
        try {
            Date date = dateFormat.parse(currentTime);
            dateText = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        return dateText;
    }

    /**
     * Rounds to two decimals by scaling: multiply by 100, round, divide by 100. For example, 0.125
     * becomes 12.5, which rounds to 13 and gives 0.13. Math.round rounds halves toward positive
     * infinity, so -0.125 gives -0.12. The float input is widened to double first, and the
     * returned float is the nearest float to the two-decimal value.
     */
    public static float getValueUptoTwoPlacesOfDecimal(float value) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        double resultValue = value;
        resultValue = resultValue * 100;
        // Math.round(double) returns a long, so a product beyond the long range clamps to
        // Long.MAX_VALUE or Long.MIN_VALUE.
        resultValue = Math.round(resultValue);
        resultValue = resultValue / 100;
        return (float) resultValue;
    }

    /**
     * Same scaling as the float overload, with no conversion back to float.
     */
    public static double getValueUptoTwoPlacesOfDecimal(double value) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        double resultValue = value;
        resultValue = resultValue * 100;
        resultValue = Math.round(resultValue);
        resultValue = resultValue / 100;
        return resultValue;
    }

    /**
     * Gives the age from a birth date to today as a Joda year-month-day period, with month counted
     * 1 to 12. Zero parts are left out, and a part of 1 uses the singular word. For example, one
     * year, two months and no days gives "1 year 2 months ", with a trailing space. A birth date
     * of today, or one in the future, gives negative or zero parts and so an empty string. An
     * impossible date makes the LocalDate constructor throw.
     */
    public static String getAge(int year, int month, int day) {
        LocalDate birthdate = new LocalDate(year, month, day);
        LocalDate now = new LocalDate();
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
        int caluculatedYear = period.getYears();
        int caluculatedMonth = period.getMonths();
        int caluculatedDay = period.getDays();
        String age = "";
        if (caluculatedYear > 0) {
            if (caluculatedYear == 1) {
                age = age + caluculatedYear + " year ";
            } else {
                age = age + caluculatedYear + " years ";
            }
        }
        if (caluculatedMonth > 0) {
            if (caluculatedMonth == 1) {
                age = age + caluculatedMonth + " month ";
            } else {
                age = age + caluculatedMonth + " months ";
            }
        }
        if (caluculatedDay > 0) {
            if (caluculatedDay == 1) {
                age = age + caluculatedDay + " day ";
            } else {
                age = age + caluculatedDay + " days ";
            }
        }
        return age;
    }

    /**
     * The fractional part is dropped before converting to hours, so 2.9 days becomes 2 days, or 48
     * hours. The result is the "dd-MM-yyyy" date that many days ago, which pairs with
     * getNumberOfDaysFromAge.
     */
    public static String getDob(float value) {
        int valueInDays = (int) value;
        return getHoursBeforeSimpleDate(valueInDays * 24);
    }

    /**
     * Unlike getHoursBeforeDate, an hour of 0 gives today's date rather than a "0" marker.
     */
    public static String getHoursBeforeSimpleDate(int hour) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, -hour);
        String result = simpleDateFormat.format(calendar.getTime());
        return result;
    }

    /**
     * Converts an age amount plus its unit label into approximate days. Matching uses the labels'
     * positions in R.array.age_array: the first four multiply by 365, 30, 7 and 1, and the fifth
     * returns 0. For example, 2 with the second label gives 60. Text that matches none returns -1.
     * The array needs a fifth entry whenever text matches none of the first four, or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    public static float getNumberOfDaysFromAge(Context context, float selectedAge, String text) {
        String[] age_array = context.getResources().getStringArray(R.array.age_array);

        if (age_array[0].equals(text)) {
            return 365 * selectedAge;
        } else if (age_array[1].equals(text)) {
            return 30 * selectedAge;
        } else if (age_array[2].equals(text)) {
            return 7 * selectedAge;
        } else if (age_array[3].equals(text)) {
            return 1 * selectedAge;
        } else if (age_array[4].equals(text)) {
            return 0;
        }
        return -1;
    }

    /**
     * Reads the same "…'T'…'Z'" pattern as getTimeInSimpleDateFormat, but the parser interprets
     * the fields as IST. The output formatter uses the device zone, so the clock value shifts by
     * the difference between IST and the device zone. If parsing fails or the input is null, the
     * current time is returned in the same output pattern.
     */
    public static String getTimeInCurrentDateFormat(String currentTime) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("IST"));
        String dateText = simpleDateFormat.format(new Date());
        try {
            Date date = dateFormat.parse(currentTime);
            dateText = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        return dateText;
    }

    public static Bitmap decodeBase64(String input) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not a decodable
        // image yield a null Bitmap.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // The whole image is decoded at full size with no downsampling.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /*
 Check for internet connection
 */
    public static boolean isNetworkAvailable(Context ctx) {
        // Returns true only if an active network exists and reports itself connected. It does not
        // test that any server is reachable, and it needs the network-state permission to query
        // the manager.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Matching is exact and case-sensitive on upper-case names, so "syrup" or "DROPS (ORAL)"
     * return false, and a null doseForm throws.
     */
    public static boolean checkIfLiquidDoseOrNot(String doseForm) {
        if (doseForm.equals("SYRUP") || doseForm.equals("SOLUTION") || doseForm.equals("SUSPENSION") || doseForm.equals("DROPS") || doseForm.equals("DROPS(ORAL)")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only for the four listed countable forms. Any other string returns true,
     * including unknown names, lower-case spellings and the empty string.
     */
    public static boolean checkIfDefaultQuantity(String doseForm) {

        if (doseForm.equals("TABLET") || doseForm.equals("CAPSULE") || doseForm.equals("PILLS") || doseForm.equals("NEBULISER")) {
            return false;
        }

        return true;
    }


    /**
     * Compares lower-cased text, so "Cream" and "CREAM" both return false. Any form not in the
     * list, including an empty string, returns true.
     */
    public static boolean checkDoseExist(String doseForm) {
        if (doseForm.toLowerCase().equals("cream") ||
                doseForm.toLowerCase().equals("gel") ||
                doseForm.toLowerCase().equals("lotion") ||
                doseForm.toLowerCase().equals("soap") ||
                doseForm.toLowerCase().equals("shampoo") ||
                doseForm.toLowerCase().equals("face wash") ||
                doseForm.toLowerCase().equals("cleansing lotion") ||
                doseForm.toLowerCase().equals("baby powder") ||
                doseForm.toLowerCase().equals("ointment")) {
            return false;
        }
        return true;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string, as produced by getCurrentDate, into a short form
     * like "EEE, d MMM, HH:mm" with weekday and month names in the device language. Returns null
     * when parsing fails, so callers must check the result. A null input throws rather than
     * returning null.
     */
    public static String formatDateToSimpleFormat(String currentTime) {
        String dateText;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM, HH:mm", Locale.getDefault());
        try {
            Date date = dateFormat.parse(currentTime);
            dateText = formatter.format(date);
            return dateText;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array, trying the object
     * first. Scalars such as "5" or "\"a\"" parse as neither and return false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Accepts exactly ten ASCII digits, so "+919876543210" or a number containing spaces fails.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        if (phoneNumber.matches("^[0-9]{10}$"))
            return true;

        return false;
    }

    /**
     * Accepts 3 to 9 digits and nothing else; for example, "560" passes and "12" fails. matches()
     * must consume the whole string, so no anchors are needed.
     */
    public static boolean isPINNumberValid(String phoneNumber) {
        if (phoneNumber.matches("[0-9]{3,9}"))
            return true;

        return false;
    }

    /**
     * The only check is for an '@' somewhere, so "@" alone passes, while a null email throws.
     */
    public static boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Requires at least five characters: "abcd" fails and "abcde" passes, with no rule on what
     * kind of characters they are.
     */
    public static boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

}
