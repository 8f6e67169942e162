/*
 * A write-only holder for the doctor details sent with a bill. It has setters but no getters, and
 * every field stays null until its setter runs.
 */
package com.selvoto.pharmacyapp.data.gson;

/**
 * The doctorInfo JSON sent with generateBill.
 */
public class DoctorInfo {

    private String name;
    private String qualification;
    /**
     * doctorId is a String here, so a numeric id has to be turned into text before it is passed to
     * setDoctorId.
     */
    private String doctorId;
    private String kmcNumber;
    private String clinicName;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setKmcNumber(String kmcNumber) {
        this.kmcNumber = kmcNumber;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
