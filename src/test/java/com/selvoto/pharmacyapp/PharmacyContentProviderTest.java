/*
 * Exercises the app's content provider through the application's ContentResolver, and its database
 * helper directly. insertBill builds the chain of rows a bill needs: a doctor, a patient, a
 * registration that refers to both, then the bill. The tests cover insert, query, update and
 * delete on each table, the joined bill list and per-bill detail, the rejection of unknown URIs,
 * and the upgrade of a version-1 database. values and insert are the shared helpers that turn
 * name/value pairs into rows.
 */
package com.selvoto.pharmacyapp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.PharmacyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PharmacyContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating column names and values and stores every value as its String.valueOf text,
     * so numbers become strings and null becomes "null". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private long insert(Uri uri, Object... pairs) {
        // The provider returns the new row's URI, and its last path segment is parsed as the id; a
        // URI without a numeric last segment fails at this point.
        return Long.parseLong(resolver.insert(uri, values(pairs)).getLastPathSegment());
    }

    private long insertBill() {
        // The registration and the bill both use doctor id 7, the value given here as
        // doctor_web_id.
        insert(PharmacyContract.DoctorEntry.CONTENT_URI, "doctor_name", "Asha", "doctor_age", 40, "doctor_phone", "9000000001",
                "doctor_sex", "F", "registration_number", "KMC1", "doctor_web_id", 7);
        long patient = insert(PharmacyContract.PatientEntry.CONTENT_URI, "patient_name", "Ravi", "patient_age", 30,
                "patient_age_type", "Years", "patient_phone", "9800000000", "patient_sex", "M", "pat_username", "RA-1");
        long reg = insert(PharmacyContract.PatientRegistrationEntry.CONTENT_URI, "patient_id", patient, "doctor_id", 7,
                "reg_date", "2026-12-16 10:00:00", "visit_type", "SICK");
        // Returns the bill's own row id; billed_patient_user_name starts empty and amount_paid
        // starts at 0.
        return insert(PharmacyContract.BillsEntry.CONTENT_URI, "patient__reg_id", reg, "doc_id", 7,
                "billed_patient_user_name", "", "updated_date", "2026-12-16 10:00:00", "amount_paid", 0);
    }

    @Test
    public void eachTableTakesInsertQueryUpdateAndDelete() {
        insertBill();
        List<Uri> uris = Arrays.asList(PharmacyContract.DoctorEntry.CONTENT_URI, PharmacyContract.PatientEntry.CONTENT_URI,
                PharmacyContract.PatientRegistrationEntry.CONTENT_URI, PharmacyContract.BillsEntry.CONTENT_URI);
        for (Uri uri : uris) {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            assertEquals(uri.toString(), 1, cursor.getCount());
            cursor.close();
        }
        // The bill is the first row in its table in this test's database, so its id is taken as 1
        // without being read back.
        long bill = 1;
        long medicine = insert(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, "medicine_name", "Paracetamol", "bill_id", bill);
        long vaccine = insert(PharmacyContract.VaccineInBillsEntry.CONTENT_URI, "vaccine_name", "BCG", "bill_id", bill);
        // The update matches the row by _id and must report exactly one changed row.
        assertEquals(1, resolver.update(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, values("med_quantity", 4),
                "_id = ?", new String[]{String.valueOf(medicine)}));
        Cursor cursor = resolver.query(PharmacyContract.MedicineInBillsEntry.CONTENT_URI,
                new String[]{"med_quantity", "med_avail_qty", "med_item_billed"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(4f, cursor.getFloat(0), 0);
        // Columns not given on insert read back as -1 for med_avail_qty and 1 for med_item_billed.
        assertEquals(-1f, cursor.getFloat(1), 0);
        assertEquals(1, cursor.getInt(2));
        cursor.close();
        // An update with no selection applies to every bill row, and there is one.
        assertEquals(1, resolver.update(PharmacyContract.BillsEntry.CONTENT_URI, values("bill_created", 1), null, null));
        assertEquals(1, resolver.delete(PharmacyContract.VaccineInBillsEntry.CONTENT_URI, "_id = ?", new String[]{String.valueOf(vaccine)}));
        // Deletes with no selection remove every row of the table; at this point one medicine and
        // one doctor remain.
        assertEquals(1, resolver.delete(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(PharmacyContract.DoctorEntry.CONTENT_URI, null, null));
    }

    @Test
    public void billListJoinsPatientAndDoctorAndDetailRepeatsPerMedicineAndVaccine() {
        long bill = insertBill();
        for (String name : new String[]{"A", "B", "C"}) {
            insert(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, "medicine_name", name, "bill_id", bill);
        }
        for (String name : new String[]{"X", "Y"}) {
            insert(PharmacyContract.VaccineInBillsEntry.CONTENT_URI, "vaccine_name", name, "bill_id", bill);
        }
        Cursor list = resolver.query(PharmacyContract.BillsEntry.CONTENT_URI,
                new String[]{"bills_entry._id", "patient_name", "doctor_name"}, null, null, null);
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals("Ravi", list.getString(1));
        assertEquals("Asha", list.getString(2));
        list.close();

        // The per-bill URI returns one row for each medicine and vaccine pairing, so 3 medicines ×
        // 2 vaccines = 6 rows. An id with no bill gives an empty cursor, not an exception.
        Cursor detail = resolver.query(PharmacyContract.BillsEntry.buildBillUriWithBillId((int) bill),
                new String[]{"patient_name", "medicine_name", "vaccine_name"}, null, null, null);
        assertEquals(6, detail.getCount());
        detail.close();
        Cursor none = resolver.query(PharmacyContract.BillsEntry.buildBillUriWithBillId((int) bill + 1), null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();
    }

    @Test
    public void unknownUriThrows() {
        // A path the provider does not match must throw on query; bills/# can be queried, but
        // inserting into it must also throw.
        Uri unknown = PharmacyContract.BASE_CONTENT_URI.buildUpon().appendPath("given").build();
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(PharmacyContract.BillsEntry.buildBillUriWithBillId(3), new ContentValues());
            fail("insert into bills/#");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void upgradeFromVersionOneAddsLaterColumns() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("pharmacy.db").getPath();
        // The database directory may not exist yet, and openOrCreateDatabase does not create
        // parent directories.
        new java.io.File(path).getParentFile().mkdirs();
        // A version-1 layout is built by hand: both bill-line tables with only a name and a
        // bill_id, one medicine row, and version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE medicine_bills_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, medicine_name TEXT NOT NULL, bill_id TEXT NOT NULL)");
        old.execSQL("CREATE TABLE vaccine_bills_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, vaccine_name TEXT NOT NULL, bill_id TEXT NOT NULL)");
        old.execSQL("INSERT INTO medicine_bills_entry (medicine_name, bill_id) VALUES ('Old', '1')");
        old.setVersion(1);
        old.close();

        // Opening through the helper upgrades the database from 1 to DATABASE_VERSION. The old row
        // then has a null med_item_gross and a med_avail_qty of -1, and the vaccine query
        // succeeding shows vacc_item_gross was added.
        SQLiteDatabase upgraded = new PharmacyDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Cursor medicine = upgraded.rawQuery("SELECT med_item_gross, med_avail_qty FROM medicine_bills_entry", null);
        medicine.moveToFirst();
        assertTrue(medicine.isNull(0));
        assertEquals(-1f, medicine.getFloat(1), 0);
        medicine.close();
        Cursor vaccine = upgraded.rawQuery("SELECT vacc_item_gross FROM vaccine_bills_entry", null);
        assertEquals(0, vaccine.getCount());
        vaccine.close();
        assertEquals(PharmacyDbHelper.DATABASE_VERSION, upgraded.getVersion());
    }
}
