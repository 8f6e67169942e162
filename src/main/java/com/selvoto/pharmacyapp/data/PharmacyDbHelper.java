/*
 * Creates and migrates the on-device SQLite schema whose table and column names come from
 * PharmacyContract. The framework calls onCreate when the database file doesn't exist yet,
 * building six tables and a unique username index, and calls onUpgrade instead when the stored
 * version is below DATABASE_VERSION. Foreign keys point bills to registrations, registrations to
 * patients, and medicine and vaccine line items to bills, while the doctor table has none. Any
 * column added in onUpgrade also has to appear in onCreate, because fresh installs skip the
 * upgrade path.
 */
package com.selvoto.pharmacyapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages a local database for patient data.
 */
public class PharmacyDbHelper extends SQLiteOpenHelper {

    /* name & version */
    public static final String DATABASE_NAME = "pharmacy.db";
    private static final String LOG_TAG = PharmacyDbHelper.class.getSimpleName();
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old stored version on the
     * next open; each schema step needs its own oldVersion guard there.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Passing null as the factory selects the default cursors; the file is opened or created
     * lazily on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public PharmacyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
        onCreate Method to create the Doctor - Patient & Medicine Table in Database
    */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables...
        // Create a table to hold all the Doctor Details data
        final String SQL_CREATE_DOCTOR_TABLE = "CREATE TABLE " + PharmacyContract.DoctorEntry.TABLE_NAME + " (" +
                PharmacyContract.DoctorEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_NAME + " TEXT NOT NULL, " +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_AGE + " INTEGER NOT NULL," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_IMAGE + " TEXT," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_IMAGE_LOCAL + " TEXT," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_PHONE + "  TEXT NOT NULL," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_EMAIL + "  TEXT ," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_SEX + " TEXT NOT NULL, " +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_QUALIFICATION + " TEXT , " +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_SPECIALIZATION + " TEXT , " +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_CREATED_AT + "  TEXT ," +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_REGISTRATION_NUMBER + " TEXT NOT NULL, " +
                PharmacyContract.DoctorEntry.COLUMN_DOCTOR_WEB_ID + " INTEGER " +
                " " +
                ");";
        // Doctor rows require name, age, phone, sex and registration number; doctor_web_id is a
        // nullable integer.
        db.execSQL(SQL_CREATE_DOCTOR_TABLE);

        // SQLite accepts this foreign key although patient_reg_entry is created afterwards, since
        // a parent table is only looked up when rows change, and the constraint is enforced only
        // when foreign key support is on for the connection.
        final String SQL_CREATE_BILLS_ENTRY_TABLE = "CREATE TABLE " + PharmacyContract.BillsEntry.TABLE_NAME + " (" +
                PharmacyContract.BillsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.BillsEntry.COLUMN_PATIENT_REG_ID + " TEXT NOT NULL, " +
                PharmacyContract.BillsEntry.COLUMN_DOC_ID + " TEXT NOT NULL, " +
                PharmacyContract.BillsEntry.COLUMN_PATIENT_USER_NAME + " TEXT NOT NULL, " +
                PharmacyContract.BillsEntry.COLUMN_BILL_NUMBER + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_GLOBAL_BILL_ID + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_STATE_GST + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_CENTER_GST + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_BILL_DATE + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_UPDATED_DATE + " TEXT NOT NULL," +
                PharmacyContract.BillsEntry.COLUMN_CONSULTATION_FEE + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_MEDICINE_DISCOUNT + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_VACCINE_DISCOUNT + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_TOTAL_DISCOUNT_GIVEN + " TEXT," +
                PharmacyContract.BillsEntry.COLUMN_PAID_AMOUNT + " REAL NOT NULL," +
                PharmacyContract.BillsEntry.COLUMN_BILL_CREATED + " INTEGER NOT NULL DEFAULT 0 , " +
                " FOREIGN KEY (" + PharmacyContract.BillsEntry.COLUMN_PATIENT_REG_ID + ") REFERENCES " +
                PharmacyContract.PatientRegistrationEntry.TABLE_NAME + " (" + PharmacyContract.PatientRegistrationEntry._ID + ") " +
                " );";

        // Inserts must supply the patient reg id, doc id, patient username, updated date and
        // amount paid; bill_created becomes 0 when omitted, and the GST, fee and discount columns
        // are TEXT, unlike the REAL amount_paid.
        db.execSQL(SQL_CREATE_BILLS_ENTRY_TABLE);

        // Patient id, reg date and visit type are required; prescription_flag and server_sync_flag
        // default to 0, while sync_flag, re_register_flag and update_flag are NULL when omitted.
        final String SQL_CREATE_PATIENT_REG_ENTRY_TABLE = "CREATE TABLE " + PharmacyContract.PatientRegistrationEntry.TABLE_NAME + " (" +
                PharmacyContract.PatientRegistrationEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_PATIENT_ID + " TEXT NOT NULL, " +
                PharmacyContract.PatientRegistrationEntry.COLUMN_DOCTOR_ID + " TEXT," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_DATE + " TEXT NOT NULL," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_TOKEN + " TEXT," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_SYNC_FLAG + " TEXT," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_PRESCRIPTION_TIMESTAMP + " INTEGER," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_PATIENT_VISIT_TYPE + " TEXT NOT NULL ," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_RE_REGISTER_FLAG + " INTEGER," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_PRESCRIPTION_FLAG + " INTEGER  DEFAULT 0," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_SERVER_SYNC_FLAG + " INTEGER  DEFAULT 0," +
                PharmacyContract.PatientRegistrationEntry.COLUMN_UPDATE_FLAG + " INTEGER," +
                " FOREIGN KEY (" + PharmacyContract.PatientRegistrationEntry.COLUMN_PATIENT_ID + ") REFERENCES " +
                PharmacyContract.PatientEntry.TABLE_NAME + " (" + PharmacyContract.PatientEntry._ID + ") " +
                " );";
        db.execSQL(SQL_CREATE_PATIENT_REG_ENTRY_TABLE);

        // Create a table to hold all the Patient Details data
        final String SQL_CREATE_PATIENT_TABLE = "CREATE TABLE " + PharmacyContract.PatientEntry.TABLE_NAME + " (" +
                PharmacyContract.PatientEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_NAME + " TEXT NOT NULL, " +
                PharmacyContract.PatientEntry.COLUMN_MOTHERS_NAME + " TEXT , " +
                PharmacyContract.PatientEntry.COLUMN_FATHERS_NAME + " TEXT , " +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_AGE + " REAL NOT NULL," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_AGE_TYPE + " TEXT NOT NULL," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_AREA + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_PIN_CODE + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_DOB + " TEXT ," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_USERNAME + " TEXT ," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_IMAGE + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_IMAGE_LOCAL + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_EMAIL + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_PHONE + "  TEXT NOT NULL," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_SEX + " TEXT NOT NULL," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_ADDRESS + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_RECENT + " TEXT," +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_RELATIONSHIP + " TEXT , " +
                PharmacyContract.PatientEntry.COLUMN_PATIENT_WEB_ID + " INTEGER " +
                " " +
                ");";

        // Age is REAL with a separate age type, and phone and sex are NOT NULL along with name, so
        // an insert missing any of them fails with a constraint error.
        db.execSQL(SQL_CREATE_PATIENT_TABLE);

        // Create a table to hold all the medicine details data
        final String SQL_CREATE_MEDICINE_IN_BILL_TABLE = "CREATE TABLE " + PharmacyContract.MedicineInBillsEntry.TABLE_NAME + " (" +
                PharmacyContract.MedicineInBillsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_ID + " TEXT ," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_NAME + " TEXT NOT NULL," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_QUANTITY + " REAL," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_BATCH_ID + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_BAR_CODE + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_MNF + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_EXPIRY + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_MRP + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_CGST + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_SGST + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_AMOUNT + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_PRICE + " REAL," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_ITEM_GROSS + " REAL," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_BILL_ID + " TEXT NOT NULL," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_GLOBAL_BILL_ID + " TEXT ," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_DISCOUNT + " TEXT," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_AVAILABLE_QUANTITY + " REAL DEFAULT -1," +
                PharmacyContract.MedicineInBillsEntry.COLUMN_ITEM_BILLED + " INTEGER NOT NULL DEFAULT 1 , " +
                " FOREIGN KEY (" + PharmacyContract.MedicineInBillsEntry.COLUMN_BILL_ID + ") REFERENCES " +
                PharmacyContract.BillsEntry.TABLE_NAME + " (" + PharmacyContract.BillsEntry._ID + ") " +
                " );";

        // Rows inserted without med_avail_qty get -1 and without med_item_billed get 1; bill_id is
        // required and references bills_entry._id.
        db.execSQL(SQL_CREATE_MEDICINE_IN_BILL_TABLE);

        final String SQL_CREATE_VACCINE_IN_BILL_TABLE = "CREATE TABLE " + PharmacyContract.VaccineInBillsEntry.TABLE_NAME + " (" +
                PharmacyContract.VaccineInBillsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_ID + " TEXT ," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_NAME + " TEXT NOT NULL," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_QUANTITY + " REAL," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_BATCH_ID + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_BAR_CODE + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_MNF + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_EXPIRY + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_MRP + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_CGST + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_SGST + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_AMOUNT + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_PRICE + " REAL," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_ITEM_GROSS + " REAL," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_GLOBAL_BILL_ID + " TEXT ," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_BILL_ID + " TEXT NOT NULL," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_DISCOUNT + " TEXT," +
                PharmacyContract.VaccineInBillsEntry.COLUMN_ITEM_BILLED + " INTEGER NOT NULL DEFAULT 1 , " +
                " FOREIGN KEY (" + PharmacyContract.VaccineInBillsEntry.COLUMN_BILL_ID + ") REFERENCES " +
                PharmacyContract.BillsEntry.TABLE_NAME + " (" + PharmacyContract.BillsEntry._ID + ") " +
                " );";

        // Matches the medicine table but has no available-quantity column; vacc_item_billed also
        // defaults to 1 and bill_id references bills_entry._id.
        db.execSQL(SQL_CREATE_VACCINE_IN_BILL_TABLE);

        // Unique over pat_username, which is nullable: SQLite treats NULLs as distinct, so many
        // patients can lack a username, but a repeated non-null username makes the insert fail.
        final String unique_username_index =
                "CREATE UNIQUE INDEX " + PharmacyContract.PatientEntry.INDEX_PATIENT_USERNAME +
                        " ON " + PharmacyContract.PatientEntry.TABLE_NAME + " (" + PharmacyContract.PatientEntry.COLUMN_PATIENT_USERNAME + ")";
        db.execSQL(unique_username_index);
    }


    /**
     * Each guard adds only the columns introduced after that version, so a jump over several
     * versions runs every later block: from version 1 both blocks run, from 2 or 3 only the
     * second, and from 4 none.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ADD COLUMN fails with a duplicate column error if the column already exists, so these
        // run only for databases older than version 2; existing rows get NULL in the new REAL
        // columns.
        if (oldVersion < 2) {
            String SQL_ALTER_VACCINE_IN_BILLS = "ALTER TABLE " + PharmacyContract.VaccineInBillsEntry.TABLE_NAME + " ADD COLUMN " + PharmacyContract.VaccineInBillsEntry.COLUMN_VACCINE_ITEM_GROSS + "  REAL ";
            db.execSQL(SQL_ALTER_VACCINE_IN_BILLS);

            String SQL_ALTER_MEDICINE_IN_BILLS = "ALTER TABLE " + PharmacyContract.MedicineInBillsEntry.TABLE_NAME + " ADD COLUMN " + PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_ITEM_GROSS + "  REAL ";
            db.execSQL(SQL_ALTER_MEDICINE_IN_BILLS);
        }
        // Existing medicine rows take DEFAULT -1 as their available quantity, the same value
        // onCreate gives new rows that omit it.
        if(oldVersion<4){
            String SQL_ALTER_MEDICINE_IN_BILLS = "ALTER TABLE "+PharmacyContract.MedicineInBillsEntry.TABLE_NAME+
                    " ADD COLUMN "+PharmacyContract.MedicineInBillsEntry.COLUMN_MEDICINE_AVAILABLE_QUANTITY+" "+"  REAL DEFAULT -1";
            db.execSQL(SQL_ALTER_MEDICINE_IN_BILLS);
        }
    }

}
