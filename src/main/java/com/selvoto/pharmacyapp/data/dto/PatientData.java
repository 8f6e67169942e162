/*
 * A search-list row that may wrap a Patient. When it does, the patient supplies the name and
 * phone; otherwise the name given to the constructor is used.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * A row of the all-patients search list.
 */
public class PatientData extends RecyclerSearchableData {

    private Patient patient;

    public PatientData(String name, int viewType) {
        super(name, viewType);
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getPhoneNumber() {
        // Null when no patient is attached.
        return patient == null ? null : patient.getPhoneNumber();
    }

    @Override
    public String getName() {
        return patient == null ? super.getName() : patient.getName();
    }
}
