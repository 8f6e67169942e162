/*
 * A read-only prescription holding the patient, doctor id, fee, registration id and two item
 * lists. With no constructor or setters declared here, a new instance reads null for the patient
 * and both lists and 0 for the numbers.
 */
package com.selvoto.pharmacyapp.data.dto;

import java.util.ArrayList;

/**
 * One prescription as the doctor's app sends it.
 */
public class InvoiceDataFormatted {

    private Patient patient;
    private int doctorId;
    private float consultation_fee;
    private int regId;
    private ArrayList<Medicine> listOfMedicine;
    private ArrayList<Vaccination> vaccinationList;

    public Patient getPatient() {
        return patient;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public float getConsultation_fee() {
        return consultation_fee;
    }

    public int getRegId() {
        return regId;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<Medicine> getListOfMedicine() {
        return listOfMedicine;
    }

    public ArrayList<Vaccination> getVaccinationList() {
        return vaccinationList;
    }
}
