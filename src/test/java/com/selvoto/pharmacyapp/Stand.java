/*
 * Seeds rows through the app's content provider and polls the Robolectric main looper, so that
 * tests share one way to create data and to wait for asynchronous answers.
 */
package com.selvoto.pharmacyapp;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.selvoto.pharmacyapp.data.PharmacyContract;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.InventoryServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the server stand-in on this machine, and waiting for answers that arrive on the
 * main looper.
 */
final class Stand {

    private Stand() {
    }

    /**
     * Reads inventory.json from the directory named by the stub.dir system property. The caller
     * owns the returned server and must stop it.
     */
    static InventoryServer startServer() throws Exception {
        return InventoryServer.start(443, System.getProperty("stub.dir") + "/inventory.json");
    }

    static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds with a 50 ms sleep, so a condition gets roughly 20 seconds before the
        // test fails. Each round first runs what is queued on the main looper, because answers
        // from background threads are posted there and would not run while the test thread only
        // sleeps.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog was shown, when the latest dialog is no longer showing, or
        // when it has no view with that id. A view that is not a TextView throws
        // ClassCastException.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static long insert(Uri uri, ContentValues values) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The Uri returned by the provider ends in the new row id, which callers use as a foreign
        // key.
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    /**
     * Stores a patient, a registration with doctor 7 and an open bill updated hoursAgo, with
     * medicines given as "name:itemId:quantity"; returns the bill id.
     */
    static long storeBill(String name, String username, String phone, int hoursAgo, Float fee, String... medicines) {
        ContentValues patient = new ContentValues();
        patient.put("patient_name", name);
        patient.put("pat_username", username);
        patient.put("patient_age", 30);
        patient.put("patient_age_type", "Years");
        patient.put("patient_phone", phone);
        patient.put("patient_sex", "F");
        patient.put("dob", "01-01-1996");
        ContentValues reg = new ContentValues();
        // Each insert feeds the next: the patient's id goes into the registration, the
        // registration's id into the bill, and the bill's id into every medicine row.
        reg.put("patient_id", insert(PharmacyContract.PatientEntry.CONTENT_URI, patient));
        reg.put("doctor_id", 7);
        reg.put("reg_date", Utility.getCurrentDate());
        reg.put("visit_type", "SICK");
        ContentValues bill = new ContentValues();
        bill.put("patient__reg_id", insert(PharmacyContract.PatientRegistrationEntry.CONTENT_URI, reg));
        bill.put("doc_id", 7);
        bill.put("billed_patient_user_name", "");
        bill.put("consultation_fee", fee);
        bill.put("amount_paid", 0);
        bill.put("updated_date", Utility.getHoursBeforeDate(hoursAgo));
        long billId = insert(PharmacyContract.BillsEntry.CONTENT_URI, bill);
        for (String medicine : medicines) {
            // "Paracetamol 500mg:101:4" gives the name "Paracetamol 500mg", medicine_id "101" and
            // quantity 4.0.
            String[] parts = medicine.split(":");
            ContentValues values = new ContentValues();
            values.put("medicine_name", parts[0]);
            values.put("medicine_id", parts[1]);
            values.put("med_quantity", Float.parseFloat(parts[2]));
            // Every medicine gets the price 2.0, whatever the entry says.
            values.put("med_price", 2.0f);
            values.put("bill_id", billId);
            insert(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, values);
        }
        return billId;
    }

    static void storeDoctor() {
        ContentValues doctor = new ContentValues();
        doctor.put("doctor_name", "Asha Rao");
        doctor.put("doctor_age", 41);
        doctor.put("doctor_phone", "9000000001");
        doctor.put("doctor_sex", "F");
        doctor.put("qualification", "MBBS, MD");
        doctor.put("registration_number", "kmc-1234");
        // Web id 7 matches the doctor_id and doc_id that storeBill writes.
        doctor.put("doctor_web_id", 7);
        insert(PharmacyContract.DoctorEntry.CONTENT_URI, doctor);
    }
}
