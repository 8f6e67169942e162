/*
 * Backs ContentResolver calls with the database opened through PharmacyDbHelper. sUriMatcher turns
 * each incoming URI into one of the integer codes, and query, insert, update and delete switch on
 * that code to pick a table. The bills list reads through a four-table join, and bills/# reads
 * through a wider join that adds medicine and vaccine rows. Only query accepts bills/#; update,
 * insert, delete and getType throw UnsupportedOperationException for it. onCreate also installs
 * the process-wide cookie handler.
 */
package com.selvoto.pharmacyapp.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.custom.MyCookieStore;
import com.selvoto.pharmacyapp.data.PharmacyContract.BillsEntry;
import com.selvoto.pharmacyapp.data.PharmacyContract.DoctorEntry;
import com.selvoto.pharmacyapp.data.PharmacyContract.MedicineInBillsEntry;
import com.selvoto.pharmacyapp.data.PharmacyContract.PatientEntry;
import com.selvoto.pharmacyapp.data.PharmacyContract.PatientRegistrationEntry;
import com.selvoto.pharmacyapp.data.PharmacyContract.VaccineInBillsEntry;
import com.selvoto.pharmacyapp.data.dto.DoctorData;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Provider over the pharmacy SQLite database. Each table has one collection URI under authority
 * com.selvoto.pharmacy, and bills/# gives one bill's details. Writes notify only the URI they
 * were made on.
 */
public class PharmacyContentProvider extends ContentProvider {
    public static final String LOG_TAG = PharmacyContentProvider.class.getSimpleName();
    /**
     * Built once when the class loads, so every instance shares the same mapping.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private PharmacyDbHelper mOpenHelper;

    /**
     * Codes returned by sUriMatcher.match. BILLS_WITH_BILL_ID sits in the bills range but is only
     * handled by query.
     */
    public static final int PATIENT = 100;
    public static final int PATIENT_REGISTRATION = 200;
    public static final int BILLS = 300;
    public static final int DOCTOR = 400;
    public static final int MEDICINE_IN_BILLS = 500;
    public static final int VACCINE_IN_BILLS = 600;
    public static final int BILLS_WITH_BILL_ID = 301;

    /**
     * Used for the bills collection. Left outer joins keep every bill even when it has no matching
     * registration, patient or doctor, and fill those columns with null. The doctor is matched on
     * doctor_web_id rather than on the doctor row's _id.
     */
    private static SQLiteQueryBuilder sBillListQueryBuilder;
    static {
        sBillListQueryBuilder = new SQLiteQueryBuilder();

        // Bills joined with their patient registration, patient and doctor
        sBillListQueryBuilder.setTables(
                "bills_entry" +
                        " LEFT OUTER JOIN (" + "patient_reg_entry"
                        + " LEFT OUTER JOIN " + "patient"
                        + " ON " + "patient_reg_entry" + "." + "patient_id"
                        + " = " + "patient" + "." + "_id"
                        + " ) "
                        + " ON " + "patient_reg_entry" + "." + "_id"
                        + " = " + "bills_entry" + "." + "patient__reg_id"
                        + " LEFT OUTER JOIN " + "doctor"
                        + " ON " + "bills_entry" + "." + "doc_id"
                        + " = " + "doctor" + "." + "doctor_web_id"
        );
    }

    /**
     * Used for bills/#. A bill joins once per medicine row and once per vaccine row, so the rows
     * multiply: a bill with 3 medicines and 2 vaccines yields 3 × 2 = 6 rows. A bill with neither
     * still yields one row, with nulls in those columns.
     */
    private static SQLiteQueryBuilder sBillDetailsQueryBuilder;
    static {
        sBillDetailsQueryBuilder = new SQLiteQueryBuilder();

        // Bill list joins plus the medicines and vaccines of each bill
        sBillDetailsQueryBuilder.setTables(
                "bills_entry" +
                        " LEFT OUTER JOIN (" + "patient_reg_entry"
                        + " LEFT OUTER JOIN " + "patient"
                        + " ON " + "patient_reg_entry" + "." + "patient_id"
                        + " = " + "patient" + "." + "_id"
                        + " ) "
                        + " ON " + "patient_reg_entry" + "." + "_id"
                        + " = " + "bills_entry" + "." + "patient__reg_id"
                        + " LEFT OUTER JOIN " + "doctor"
                        + " ON " + "bills_entry" + "." + "doc_id"
                        + " = " + "doctor" + "." + "doctor_web_id"
                        + " LEFT OUTER JOIN " + "medicine_bills_entry"
                        + " ON " + "bills_entry" + "." + "_id"
                        + " = " + "medicine_bills_entry" + "." + "bill_id"
                        + " LEFT OUTER JOIN " + "vaccine_bills_entry"
                        + " ON " + "bills_entry" + "." + "_id"
                        + " = " + "vaccine_bills_entry" + "." + "bill_id"
        );
    }
    /**
     * Each pattern under the com.selvoto.pharmacy authority maps to one code. Anything else
     * matches NO_MATCH, which falls to the default branches. The # wildcard accepts a single
     * numeric segment, so bills/12 matches BILLS_WITH_BILL_ID while bills/abc and bills/12/x match
     * nothing.
     */
    static UriMatcher buildUriMatcher() {
        //Mapping between integer values and its corresponding uri
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.selvoto.pharmacy", "doctor", DOCTOR);
        uriMatcher.addURI("com.selvoto.pharmacy", "patient", PATIENT);
        uriMatcher.addURI("com.selvoto.pharmacy", "patient_reg", PATIENT_REGISTRATION);
        uriMatcher.addURI("com.selvoto.pharmacy", "bills", BILLS);
        uriMatcher.addURI("com.selvoto.pharmacy", "medicine_in_bills", MEDICINE_IN_BILLS);
        uriMatcher.addURI("com.selvoto.pharmacy", "vaccine_in_bills", VACCINE_IN_BILLS);
        uriMatcher.addURI("com.selvoto.pharmacy", "bills" + "/#", BILLS_WITH_BILL_ID);


        return uriMatcher;
    }
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Replaces the JVM-wide default CookieHandler used by later HttpURLConnection requests in
        // the process. Cookies are stored in MyCookieStore and accepted from any host. Providers
        // are created before Application.onCreate, so this handler is in place early.
        CookieHandler.setDefault( new
                CookieManager( new MyCookieStore(context), CookiePolicy.ACCEPT_ALL
        ) );
        mOpenHelper = new PharmacyDbHelper(getContext());
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor retCursor;
        // For the plain tables, the caller's projection, selection, arguments and sort order pass
        // through unchanged, with no grouping or having clause.
        switch (sUriMatcher.match(uri)) {
            case PATIENT:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "patient",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case PATIENT_REGISTRATION:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "patient_reg_entry",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case BILLS:
                Log.d(LOG_TAG, "inside bills query");
                // Column names can be ambiguous across the joined tables; for example, _id exists
                // in bills_entry, patient_reg_entry and patient. Callers must qualify such names
                // in projection, selection and sortOrder, or SQLite rejects the query.
                retCursor = sBillListQueryBuilder.query(
                        mOpenHelper.getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case DOCTOR:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "doctor",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case MEDICINE_IN_BILLS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "medicine_bills_entry",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case VACCINE_IN_BILLS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "vaccine_bills_entry",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case BILLS_WITH_BILL_ID:
                // The caller's selection and selectionArgs are not passed on; the bill id from the
                // URI replaces them.
                retCursor = getBillDetailByBillId(uri, projection, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registers the cursor on the queried URI so it learns of notifyChange calls made by the
        // write methods.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowUpdated;
        switch (sUriMatcher.match(uri)) {
            case PATIENT:
                rowUpdated = db.update("patient", values, selection, selectionArgs);
                break;
            case PATIENT_REGISTRATION:
                rowUpdated = db.update("patient_reg_entry", values, selection, selectionArgs);
                break;
            case BILLS:
                // Updates on bills touch bills_entry alone, not the joined tables that the bills
                // query reads.
                rowUpdated = db.update("bills_entry", values, selection, selectionArgs);
                break;
            case DOCTOR:
                rowUpdated = db.update("doctor", values, selection, selectionArgs);
                break;
            case MEDICINE_IN_BILLS:
                rowUpdated = db.update("medicine_bills_entry", values, selection, selectionArgs);
                break;
            case VACCINE_IN_BILLS:
                rowUpdated = db.update("vaccine_bills_entry", values, selection, selectionArgs);
                break;
            // Also reached by bills/#, which this provider only reads.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // No notification is sent when nothing matched, so observers do not requery after a no-op
        // update.
        if (rowUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowUpdated;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long insertedRowId;
        Uri retUri;
        switch (sUriMatcher.match(uri)) {
            case PATIENT:
                insertedRowId = db.insert("patient", null, values);
                // SQLiteDatabase.insert returns -1 when the row cannot be written, so a positive
                // id means success. Failure becomes an android.database.SQLException thrown to the
                // caller.
                if (insertedRowId > 0) {
                    retUri = PatientEntry.buildPatientUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case PATIENT_REGISTRATION:
                insertedRowId = db.insert("patient_reg_entry", null, values);
                if (insertedRowId > 0) {
                    retUri = PatientRegistrationEntry.buildPatientRegUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row " + uri);
                }
                break;
            case BILLS:
                insertedRowId = db.insert("bills_entry", null, values);
                if (insertedRowId > 0) {
                    retUri = BillsEntry.buildBillUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case DOCTOR:
                insertedRowId = db.insert("doctor", null, values);
                if (insertedRowId > 0) {
                    retUri = DoctorEntry.buildPatientUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case MEDICINE_IN_BILLS:
                insertedRowId = db.insert("medicine_bills_entry", null, values);
                if (insertedRowId > 0) {
                    retUri = MedicineInBillsEntry.buildMedicineInBillsUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            case VACCINE_IN_BILLS:
                insertedRowId = db.insert("vaccine_bills_entry", null, values);
                if (insertedRowId > 0) {
                    retUri = VaccineInBillsEntry.buildVaccineInBillsUri(insertedRowId);
                } else {
                    throw new SQLException("Failed to insert row into " + uri );
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Unconditional, because each branch that reaches here inserted a row; the failures throw.
        getContext().getContentResolver().notifyChange(uri, null);
        return retUri;

    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowDeleted;
        // A null where clause can make SQLiteDatabase.delete remove all rows yet report 0. The
        // always-true clause 1 makes it return the real count, so the notification below still
        // fires after a full clear.
        if (selection == null) {
            selection = "1";
        }
        switch (sUriMatcher.match(uri)) {
            case PATIENT:
                rowDeleted = db.delete("patient", selection, selectionArgs);
                break;
            case PATIENT_REGISTRATION:
                rowDeleted = db.delete("patient_reg_entry", selection, selectionArgs);
                break;
            case BILLS:
                // Deletes bills_entry rows only. This code does not delete the
                // medicine_bills_entry or vaccine_bills_entry rows that point at a removed bill.
                rowDeleted = db.delete("bills_entry", selection, selectionArgs);
                break;
            case DOCTOR:
                rowDeleted = db.delete("doctor", selection, selectionArgs);
                break;
            case MEDICINE_IN_BILLS:
                rowDeleted = db.delete("medicine_bills_entry", selection, selectionArgs);
                break;
            case VACCINE_IN_BILLS:
                rowDeleted = db.delete("vaccine_bills_entry", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        if (rowDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowDeleted;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns directory MIME types for the six collection URIs only. bills/#, which has no
        // type here, and unknown URIs throw.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case PATIENT:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/patient";
            case PATIENT_REGISTRATION:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/patient_reg";
            case BILLS:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/bills";
            case DOCTOR:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/doctor";
            case MEDICINE_IN_BILLS:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/medicine_in_bills";
            case VACCINE_IN_BILLS:
                return "vnd.android.cursor.dir/com.selvoto.pharmacy/vaccine_in_bills";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
    /**
     * Maps a DoctorData onto doctor column names and inserts it through the resolver at
     * DoctorEntry.CONTENT_URI. Returns the new row id, read by ContentUris.parseId from the last
     * segment of the returned URI. The provider's insert throws on failure rather than returning
     * null.
     */
    public static long insertDoctorData (ContentResolver contentResolver, DoctorData data) {
        ContentValues cv = new ContentValues();
        cv.put("doctor_name", data.getName());
        cv.put("doctor_phone", data.getPhoneNumber());
        cv.put("doctor_email", data.getEmail());
        cv.put("doctor_age", data.getAge());
        cv.put("doctor_sex", data.getGender());
        cv.put("specialization", data.getSpecialization());
        cv.put("qualification", data.getQualification());
        cv.put("doctor_web_id", data.getWebId());
        cv.put("doctor_image", data.getPhotoUrl());
        cv.put("registration_number", data.getRegistrationNumber());
        // The local image column is filled with the literal n/a, and created_at with
        // Utility.getCurrentDate at insert time.
        cv.put("doctor_image_local", "n/a");
        cv.put("created_at", Utility.getCurrentDate());
        // insert the new row, returning the primary key value of the new row
        return ContentUris.parseId(contentResolver.insert(DoctorEntry.CONTENT_URI, cv));
    }

    /**
     * Qualified with bills_entry because _id also exists in the joined patient_reg_entry and
     * patient tables, and unqualified it would be ambiguous.
     */
    private static final String sBillIdForBillSelection =
            "bills_entry._id = ? ";

    /**
     * Reads the bill id with BillsEntry.getDoctorIdFromUri and binds it as the single selection
     * argument. For bills/12, the details join runs with bills_entry._id = ? and ["12"], so only
     * bill 12's joined rows come back.
     */
    private Cursor getBillDetailByBillId(Uri uri, String[] projection, String sortOrder) {
        int patientId = BillsEntry.getDoctorIdFromUri(uri);
        Log.d(LOG_TAG, "bill id is "+patientId);
        // groupBy and having are null. The caller's sortOrder decides the order of the multiplied
        // medicine and vaccine rows.
        return sBillDetailsQueryBuilder.query(
                mOpenHelper.getReadableDatabase(),
                projection,
                sBillIdForBillSelection,
                new String[]{String.valueOf(patientId)},
                null,
                null,
                sortOrder
        );
    }
}
