/*
 * A read-only doctor record: the constructor takes all ten values in field order, and with no
 * setters an instance never changes after it is built. Beyond the name, specialization and phone
 * that DocData also holds, it carries email, photo, qualification, age, gender and registration
 * number.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * A doctor of this pharmacy as the login answer gives it, before it is stored.
 */
public class DoctorData {

    private String name;
    private String phoneNumber;
    private String email;
    private String photoUrl;
    private String specialization;
    private String qualification;
    /**
     * age is a whole number here, unlike the float age of Patient.
     */
    private int age;
    private String gender;
    /**
     * webId is an int, the same type that DocData.setWebId takes.
     */
    private int webId;
    private String registrationNumber;

    /**
     * Argument order matters: several neighbouring parameters share the type String, so swapped
     * arguments compile without error.
     */
    public DoctorData(String name, String phoneNumber, String email, String photoUrl,
                      String specialization, String qualification, int age, String gender,
                      int webId, String registrationNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.photoUrl = photoUrl;
        this.specialization = specialization;
        this.qualification = qualification;
        this.age = age;
        this.gender = gender;
        this.webId = webId;
        this.registrationNumber = registrationNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getQualification() {
        return qualification;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public int getWebId() {
        return webId;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }
}
