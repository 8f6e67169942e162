/*
 * Holds the shared names for the pharmacy content provider and its SQLite tables: one authority, a
 * base content URI, a path segment per table, and a nested entry class per table. Each entry class
 * joins its path to the base URI, lists the table and column names that the schema helper uses to
 * build tables, and derives directory and item MIME types from the authority and path. Builder
 * methods put ids, dates or type strings into path segments or query parameters. The matching
 * getters read them back by fixed segment index or parameter name, so each getter must be paired
 * with a URI of the shape its builder produces.
 */
package com.selvoto.pharmacyapp.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * Defines table and column names for the pharmacy database.
 */
public class PharmacyContract {

    // The "Content authority" is a name for the entire content provider
    public static final String CONTENT_AUTHORITY = "com.selvoto.pharmacy";

    // Use CONTENT_AUTHORITY to create the base of all URIs which apps will use to contact
    // the content provider.
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Possible paths (appended to base content URI for possible URI's)
    // For instance, content://com.selvoto.pharmacy/patient/ is a valid path for
    // looking at patient data. content://com.selvoto.pharmacy/given will fail,
    // as the ContentProvider hasn't been given any information on what to do with "given".
    public static final String PATH_PATIENT = "patient";
    /**
     * Each path is a single segment after the authority, and each entry class below appends
     * exactly one of these to BASE_CONTENT_URI, so renaming one changes every URI and MIME type
     * built from it.
     */
    public static final String PATH_DOCTOR = "doctor";
    public static final String PATH_MEDICINE_IN_BILLS = "medicine_in_bills";
    public static final String PATH_BILLS="bills";
    public static final String PATH_VACCINE_IN_BILLS="vaccine_in_bills";
    public static final String PATH_PATIENT_REG="patient_reg";

    /* Inner class that defines the table contents of the doctor Table */
    public static final class DoctorEntry implements BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_DOCTOR).build();
        // For Doctor data set...
        public static final String
                TABLE_NAME = "doctor",
                COLUMN_DOCTOR_NAME = "doctor_name",
                COLUMN_DOCTOR_AGE = "doctor_age",
                COLUMN_DOCTOR_IMAGE = "doctor_image",
                COLUMN_DOCTOR_IMAGE_LOCAL = "doctor_image_local",
                COLUMN_DOCTOR_PHONE = "doctor_phone",
                COLUMN_DOCTOR_EMAIL = "doctor_email",
                COLUMN_DOCTOR_SEX = "doctor_sex",
                COLUMN_DOCTOR_QUALIFICATION = "qualification",
                COLUMN_DOCTOR_SPECIALIZATION = "specialization",
                COLUMN_DOCTOR_CREATED_AT = "created_at",
                COLUMN_DOCTOR_REGISTRATION_NUMBER = "registration_number",
                COLUMN_DOCTOR_WEB_ID = "doctor_web_id";

        // content://com.selvoto.pharmacy/doctor
        // for doctor data as a directory

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DOCTOR;

        // content://com.selvoto.pharmacy/doctor
        // for doctor data as item

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_DOCTOR;

        // URI to match : content://com.selvoto.pharmacy/doctor/id

        public static Uri buildPatientUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }


    /* Inner class that defines the table contents of the patient Table */
    public static final class PatientEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_PATIENT).build();
        // For patient data set...
        public static final String
                TABLE_NAME = "patient",
                // patient name
                COLUMN_PATIENT_NAME = "patient_name",
                // patient's Mother name
                COLUMN_MOTHERS_NAME = "mothers_name",
                // patient's Father name
                COLUMN_FATHERS_NAME = "fathers_name",
                // Mobile Number
                COLUMN_PATIENT_PHONE = "patient_phone",
                // Age
                COLUMN_PATIENT_AGE = "patient_age",
                // AGE TYPE
                COLUMN_PATIENT_AGE_TYPE = "patient_age_type",
                // Area
                COLUMN_PATIENT_AREA = "address_area",
                // Pin code
                COLUMN_PATIENT_PIN_CODE = "pin_code",
                // Address
                COLUMN_PATIENT_ADDRESS = "patient_address",
                // DOB
                COLUMN_PATIENT_DOB = "dob",
                // Patient username
                COLUMN_PATIENT_USERNAME = "pat_username",
                // Patient email
                COLUMN_PATIENT_EMAIL = "patient_email",
                // Patient sex
                COLUMN_PATIENT_SEX = "patient_sex",
                // Patient image
                COLUMN_PATIENT_IMAGE = "patient_image",
                // Patient local image
                COLUMN_PATIENT_IMAGE_LOCAL = "patient_image_local",
                COLUMN_PATIENT_RELATIONSHIP = "relationship",
                COLUMN_PATIENT_RECENT = "recent",
                COLUMN_PATIENT_WEB_ID = "patient_web_id",
                INDEX_PATIENT_USERNAME = "patient_username_idx";

        // content://com.selvoto.pharmacy/patient
        // for patient data as a directory

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT;

        // content://com.selvoto.pharmacy/patient
        // for patient data as item

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT;

        // URI to match : content://com.selvoto.pharmacy/patient/id

        public static Uri buildPatientUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

    }

    /* Inner class that defines the table contents of the MedicineInBills Table */
    public static final class MedicineInBillsEntry implements BaseColumns {

        /**
         * The table name medicine_bills_entry differs from the path medicine_in_bills, so SQL must
         * use TABLE_NAME and URIs must use CONTENT_URI. COLUMN_BILL_ID is bill_id here and in the
         * vaccine table, linking each line item to a bills_entry row.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_MEDICINE_IN_BILLS).build();
        // For bill data set...
        public static final String
                TABLE_NAME = "medicine_bills_entry",
                COLUMN_MEDICINE_ID = "medicine_id",
                COLUMN_MEDICINE_NAME = "medicine_name",
                COLUMN_MEDICINE_QUANTITY = "med_quantity",
                COLUMN_MEDICINE_AVAILABLE_QUANTITY = "med_avail_qty",
                COLUMN_BATCH_ID = "batch_id",
                COLUMN_BAR_CODE = "med_bar_code",
                COLUMN_MEDICINE_MNF = "med_mnf",
                COLUMN_MEDICINE_EXPIRY = "med_exp",
                COLUMN_MEDICINE_MRP = "med_mrp",
                COLUMN_MEDICINE_CGST = "med_center_gst",
                COLUMN_MEDICINE_SGST = "med_state_gst",
                COLUMN_MEDICINE_AMOUNT = "med_amount",
                COLUMN_MEDICINE_PRICE = "med_price",
                COLUMN_MEDICINE_ITEM_GROSS = "med_item_gross",
                COLUMN_BILL_ID = "bill_id",
                COLUMN_GLOBAL_BILL_ID = "gloabal_bill_id",
                COLUMN_MEDICINE_DISCOUNT = "med_discount",
                COLUMN_ITEM_BILLED = "med_item_billed";

        // content://com.selvoto.pharmacy/medicine_in_bills
        // for medicine in bills data as a directory

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MEDICINE_IN_BILLS;

        // content://com.selvoto.pharmacy/medicine_in_bills
        // for medicine in bills data as item

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_MEDICINE_IN_BILLS;

        // URI to match : content://com.selvoto.pharmacy/medicine_in_bills/id

        public static Uri buildMedicineInBillsUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }

    /* Inner class that defines the table contents of the VaccineInBills Table */
    public static final class VaccineInBillsEntry implements BaseColumns {

        /**
         * Apart from bill_id, the vaccine columns carry prefixes distinct from the medicine ones,
         * so a join of the two line-item tables only has to qualify bill_id and _id.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_VACCINE_IN_BILLS).build();
        // For bill data set...
        public static final String
                TABLE_NAME = "vaccine_bills_entry",
                COLUMN_VACCINE_ID = "vacc_id",
                COLUMN_VACCINE_NAME = "vaccine_name",
                COLUMN_VACCINE_QUANTITY = "vacc_quantity",
                COLUMN_BATCH_ID = "vac_batch_id",
                COLUMN_BAR_CODE = "vac_bar_code",
                COLUMN_VACCINE_MNF = "vac_mnf",
                COLUMN_VACCINE_EXPIRY = "vac_exp",
                COLUMN_VACCINE_MRP = "vac_mrp",
                COLUMN_VACCINE_CGST = "vac_center_gst",
                COLUMN_VACCINE_SGST = "vac_state_gst",
                COLUMN_VACCINE_AMOUNT = "vac_amount",
                COLUMN_VACCINE_PRICE = "vacc_price",
                COLUMN_VACCINE_ITEM_GROSS = "vacc_item_gross",
                COLUMN_GLOBAL_BILL_ID = "vac_gloabal_bill_id",
                COLUMN_BILL_ID = "bill_id",
                COLUMN_VACCINE_DISCOUNT = "vacc_discount",
                COLUMN_ITEM_BILLED = "vacc_item_billed";

        // content://com.selvoto.pharmacy/vaccine_in_bills
        // for vaccine in bills data as a directory

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VACCINE_IN_BILLS;

        // content://com.selvoto.pharmacy/vaccine_in_bills
        // for vaccine in bills data as item

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_VACCINE_IN_BILLS;

        // URI to match : content://com.selvoto.pharmacy/vaccine_in_bills/id

        public static Uri buildVaccineInBillsUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }


    /* Inner class that defines the table contents of the BillsEntry Table */
    public static final class BillsEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_BILLS).build();
        // For bill data set...
        public static final String
                TABLE_NAME = "bills_entry",
                COLUMN_PATIENT_REG_ID = "patient__reg_id",
                COLUMN_BILL_NUMBER= "bill_number",
                COLUMN_CENTER_GST = "total_cgst",
                COLUMN_STATE_GST = "total_sgst",
                COLUMN_MEDICINE_DISCOUNT = "medicine_discount",
                COLUMN_VACCINE_DISCOUNT = "vaccine_discount",
                COLUMN_TOTAL_DISCOUNT_GIVEN = "total_discount",
                COLUMN_PAID_AMOUNT = "amount_paid",
                COLUMN_CONSULTATION_FEE = "consultation_fee",
                COLUMN_GLOBAL_BILL_ID = "global_bill_id",
                COLUMN_BILL_DATE = "bill_date",
                COLUMN_UPDATED_DATE = "updated_date",
                COLUMN_BILL_CREATED = "bill_created",
                COLUMN_PATIENT_USER_NAME = "billed_patient_user_name",
                COLUMN_DOC_ID = "doc_id";

        // content://com.selvoto.pharmacy/bills
        // for bills data as a directory

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BILLS;

        // content://com.selvoto.pharmacy/bills
        // for bills data as item

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BILLS;

        // URI to match : content://com.selvoto.pharmacy/bills/id

        public static Uri buildBillUri(long id){
            // Takes a long id; buildBillUriWithBillId yields the same bills/<id> shape from an
            // int.
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

        /**
         * Puts an arbitrary string in the second segment, as in bills/<dT>; getDateFromUri reads
         * it back from index 1.
         */
        public static Uri buildBillTypeWithDisplayTime(String dT) {
            return CONTENT_URI.buildUpon().appendPath(dT).build();
        }

        public static Uri buildBillUriWithDoctorIdAndRegId(int docId, int regId){
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(docId))
                    .appendPath(String.valueOf(regId)).build();
        }

        public static Uri buildBillUriWithBillId(int billId){
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(billId)).build();
        }

        /**
         * Path segments exclude the authority and are decoded, so for bills/<x> index 0 is bills
         * and index 1 is x; a URI with only the bills segment makes get(1) throw
         * IndexOutOfBoundsException.
         */
        public static String getDateFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return pathSegments.get(1);
        }

        /**
         * Parses segment 1 as an int, so a non-numeric segment such as a date string throws
         * NumberFormatException instead of returning a value.
         */
        public static int getDoctorIdFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return Integer.parseInt(pathSegments.get(1));
        }

        /**
         * Reads the same segment as getDoctorIdFromUri; the URI shape alone doesn't tell a bill id
         * from a doctor id, so which getter applies depends on which builder made the URI.
         */
        public static int getBillIdFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return Integer.parseInt(pathSegments.get(1));
        }

        /**
         * Needs at least three segments, as in bills/4/9 which yields 9; a two-segment URI throws
         * IndexOutOfBoundsException.
         */
        public static int getRegIdFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return Integer.parseInt(pathSegments.get(2));
        }
    }

    /**
     * Rows hold a patient_id, an optional doctor_id and a reg_date; the schema helper makes
     * patient_id a foreign key to the patient table's _id.
     */
    public static final class PatientRegistrationEntry implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PharmacyContract.PATH_PATIENT_REG)
                        .build();

        public static final String
                TABLE_NAME = "patient_reg_entry",
                COLUMN_PATIENT_ID = "patient_id",
                COLUMN_TOKEN = "patient_token",
                COLUMN_DOCTOR_ID="doctor_id",
                COLUMN_DATE = "reg_date",
                COLUMN_SYNC_FLAG = "sync_flag",
                COLUMN_PRESCRIPTION_TIMESTAMP = "prescription_timeStamp",
                COLUMN_PATIENT_VISIT_TYPE = "visit_type",
                COLUMN_RE_REGISTER_FLAG = "re_register_flag",
                COLUMN_PRESCRIPTION_FLAG = "prescription_flag",
                COLUMN_SERVER_SYNC_FLAG = "server_sync_flag",
                COLUMN_UPDATE_FLAG = "update_flag";
        // content://com.selvoto.pharmacy/patient_reg
        // for patient registration data as a directory
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT_REG;

        /**
         * Resolves to vnd.android.cursor.item/com.selvoto.pharmacy/patient_reg, the single-row
         * counterpart of CONTENT_TYPE.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PATIENT_REG;

        public static Uri buildPatientRegUri(long id){
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

        public static Uri buildRegistrationWithStartDate(long value) {
            return CONTENT_URI.buildUpon().appendQueryParameter(COLUMN_DATE,
                    Long.toString(value)).build();
        }

        /**
         * Combines two path segments and a query parameter: id 5, dT x and on y give
         * patient_reg/5/x?reg_date=y, so getTypeIdFromUri, getTypeDetailFromUri and
         * getStartDateFromUri each extract one part.
         */
        public static Uri buildRegistrationTypeWithDate(long id, String dT, String on) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).appendPath(dT).
                    appendQueryParameter(COLUMN_DATE, on).build();
        }

        /**
         * Same path as buildRegistrationTypeWithDate but without the reg_date parameter, so
         * getStartDateFromUri returns null for it.
         */
        public static Uri buildRegistrationDetailWithAssignedDoctorIdAndDate(long id, String dT) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).appendPath(dT).build();
        }

        /**
         * The id goes into the path and regID into an _id query parameter: 5 and 11 give
         * patient_reg/5?_id=11, which getRegistrationIdFromUri turns back into 11.
         */
        public static Uri buildRegistrationPatientDetails(long id, long regID) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).
                    appendQueryParameter(_ID, Long.toString(regID)).build();
        }

        /**
         * The builders write the id as a long, but it is parsed here as an int, so values outside
         * the int range throw NumberFormatException.
         */
        public static int getTypeIdFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return Integer.parseInt(pathSegments.get(1));
        }

        /**
         * Returns segment 2 as a string; URIs with fewer than three segments throw
         * IndexOutOfBoundsException.
         */
        public static String getTypeDetailFromUri(Uri uri) {
            List<String> pathSegments = uri.getPathSegments();
            return pathSegments.get(2);
        }

        /**
         * Returns the reg_date parameter as given, or null when it is absent or empty; the value
         * is not parsed, so a non-numeric string passes through unchanged.
         */
        public static String getStartDateFromUri(Uri uri) {
            String queryParamsVaule;
            queryParamsVaule = uri.getQueryParameter(COLUMN_DATE);
            if (null != queryParamsVaule && queryParamsVaule.length() > 0)
                return queryParamsVaule;
            else {
                if ("0".equals(queryParamsVaule))
                    return "0";
                else return null;
            }
        }

        /**
         * Returns -1 when the _id parameter is missing or empty, which autoincrement ids never
         * equal; a non-numeric value throws NumberFormatException.
         */
        public static int getRegistrationIdFromUri(Uri uri) {
            String queryParamsVaule;
            queryParamsVaule = uri.getQueryParameter(_ID);
            if (null != queryParamsVaule && queryParamsVaule.length() > 0)
                return Integer.parseInt(queryParamsVaule);
            return -1;
        }

    }

}
