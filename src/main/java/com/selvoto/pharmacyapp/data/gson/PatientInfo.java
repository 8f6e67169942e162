/*
 * Holds the six string fields of one patient, each set through its own setter; with no getters in
 * the class, the values leave it only through JSON serialization as the patientInfo object.
 */
package com.selvoto.pharmacyapp.data.gson;

/**
 * The patientInfo JSON sent with generateBill.
 */
public class PatientInfo {

    private String name;
    private String username;
    private String gender;
    private String phone;
    /**
     * Age is kept as a string, so it is written into the JSON as a string value.
     */
    private String age;
    private String email;

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
