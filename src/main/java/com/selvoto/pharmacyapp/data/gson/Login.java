/*
 * Holds a login response as plain getters and setters: the account's contact details, hospital id,
 * referral code, timestamps, a patient counter, and nested lists of doctors and addresses. No
 * logic runs here; objects are filled through setters or by a JSON reader that maps fields, and
 * are read back field by field. The upper-case field names are kept exactly as written, because a
 * reader that maps keys to field names would look for those spellings.
 */
package com.selvoto.pharmacyapp.data.gson;

import java.util.List;

public class Login {

    /**
     * Strings default to null and ints to 0 when a value is never set, so a zero HOSPITAL_ID or
     * PATIENT_COUNTER cannot be told apart from a missing one.
     */
    private String PHONE_NUMBER;
    private String NAME;
    private int HOSPITAL_ID;
    /**
     * Timestamps stay as raw strings; no date parsing or format check happens here.
     */
    private String CREATED_AT;
    private String UPDATED_AT;
    private String REFERRAL_CODE;
    private String EMAIL;
    private int PATIENT_COUNTER;
    /**
     * Either list stays null until it is set, so callers must check before iterating.
     */
    private List<DOCTORSBean> DOCTORS;
    private List<ADDRESSBean> ADDRESS;

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    /**
     * Setters store values as given, with no trimming, null checks or validation.
     */
    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public int getHOSPITAL_ID() {
        return HOSPITAL_ID;
    }

    public void setHOSPITAL_ID(int HOSPITAL_ID) {
        this.HOSPITAL_ID = HOSPITAL_ID;
    }

    public String getCREATED_AT() {
        return CREATED_AT;
    }

    public void setCREATED_AT(String CREATED_AT) {
        this.CREATED_AT = CREATED_AT;
    }

    public String getUPDATED_AT() {
        return UPDATED_AT;
    }

    public void setUPDATED_AT(String UPDATED_AT) {
        this.UPDATED_AT = UPDATED_AT;
    }

    public String getREFERRAL_CODE() {
        return REFERRAL_CODE;
    }

    public void setREFERRAL_CODE(String REFERRAL_CODE) {
        this.REFERRAL_CODE = REFERRAL_CODE;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<DOCTORSBean> getDOCTORS() {
        return DOCTORS;
    }

    public void setDOCTORS(List<DOCTORSBean> DOCTORS) {
        this.DOCTORS = DOCTORS;
    }

    /**
     * Like getDOCTORS, this hands back the stored list directly, or null if it was never set.
     */
    public List<ADDRESSBean> getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(List<ADDRESSBean> ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public int getPATIENT_COUNTER() {
        return PATIENT_COUNTER;
    }

    /**
     * Overwrites the counter outright; no increment logic lives here.
     */
    public void setPATIENT_COUNTER(int PATIENT_COUNTER) {
        this.PATIENT_COUNTER = PATIENT_COUNTER;
    }

    /**
     * One doctor entry in DOCTORS. DOCTOR_ID and AGE are ints and read 0 when unset.
     */
    public static class DOCTORSBean {

        private String PHONE_NUMBER;
        private String NAME;
        /**
         * PHOTO is kept as an opaque string; nothing here loads or checks it.
         */
        private String PHOTO;
        private int AGE;
        private String SEX;
        /**
         * QUALIFICATION, REGISTRATION_NUMBER and SPECIALIZATION are free text, and no format is
         * enforced.
         */
        private String QUALIFICATION;
        private int DOCTOR_ID;
        private String EMAIL;
        private String REGISTRATION_NUMBER;
        private String SPECIALIZATION;

        public String getPHONE_NUMBER() {
            return PHONE_NUMBER;
        }

        public void setPHONE_NUMBER(String PHONE_NUMBER) {
            this.PHONE_NUMBER = PHONE_NUMBER;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getPHOTO() {
            return PHOTO;
        }

        public void setPHOTO(String PHOTO) {
            this.PHOTO = PHOTO;
        }

        public int getAGE() {
            return AGE;
        }

        public void setAGE(int AGE) {
            this.AGE = AGE;
        }

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public String getQUALIFICATION() {
            return QUALIFICATION;
        }

        public void setQUALIFICATION(String QUALIFICATION) {
            this.QUALIFICATION = QUALIFICATION;
        }

        public int getDOCTOR_ID() {
            return DOCTOR_ID;
        }

        public void setDOCTOR_ID(int DOCTOR_ID) {
            this.DOCTOR_ID = DOCTOR_ID;
        }

        public String getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
        }

        public String getREGISTRATION_NUMBER() {
            return REGISTRATION_NUMBER;
        }

        public void setREGISTRATION_NUMBER(String REGISTRATION_NUMBER) {
            this.REGISTRATION_NUMBER = REGISTRATION_NUMBER;
        }

        public String getSPECIALIZATION() {
            return SPECIALIZATION;
        }

        public void setSPECIALIZATION(String SPECIALIZATION) {
            this.SPECIALIZATION = SPECIALIZATION;
        }
    }

    /**
     * One address in ADDRESS. Its HOSPITAL_ID is a separate field from the top-level one, and
     * nothing here keeps the two in step.
     */
    public static class ADDRESSBean {

        private String CITY;
        /**
         * PIN is numeric and reads 0 when unset.
         */
        private int PIN;
        private int HOSPITAL_ID;
        private String STATE;
        private String STREET;
        private String ADDRESS_NAME;
        private String COUNTRY;
        /**
         * LINE_1 and LINE_2 sit beside STREET and ADDRESS_NAME; none of them are combined or
         * checked here.
         */
        private String LINE_1;
        private String LINE_2;

        public String getCITY() {
            return CITY;
        }

        public void setCITY(String CITY) {
            this.CITY = CITY;
        }

        public int getPIN() {
            return PIN;
        }

        public void setPIN(int PIN) {
            this.PIN = PIN;
        }

        public int getHOSPITAL_ID() {
            return HOSPITAL_ID;
        }

        public void setHOSPITAL_ID(int HOSPITAL_ID) {
            this.HOSPITAL_ID = HOSPITAL_ID;
        }

        public String getSTATE() {
            return STATE;
        }

        public void setSTATE(String STATE) {
            this.STATE = STATE;
        }

        public String getSTREET() {
            return STREET;
        }

        public void setSTREET(String STREET) {
            this.STREET = STREET;
        }

        public String getADDRESS_NAME() {
            return ADDRESS_NAME;
        }

        public void setADDRESS_NAME(String ADDRESS_NAME) {
            this.ADDRESS_NAME = ADDRESS_NAME;
        }

        public String getCOUNTRY() {
            return COUNTRY;
        }

        public void setCOUNTRY(String COUNTRY) {
            this.COUNTRY = COUNTRY;
        }

        public String getLINE_1() {
            return LINE_1;
        }

        public void setLINE_1(String LINE_1) {
            this.LINE_1 = LINE_1;
        }

        public String getLINE_2() {
            return LINE_2;
        }

        public void setLINE_2(String LINE_2) {
            this.LINE_2 = LINE_2;
        }
    }
}
