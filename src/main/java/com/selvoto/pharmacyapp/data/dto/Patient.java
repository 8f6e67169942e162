/*
 * A mutable patient record with two ways to build it: an empty constructor for filling field by
 * field, and a ten-value constructor for the core identity fields. The extra details stay null
 * unless their setters run. area and pinCode have no setter in this class, so both constructors
 * leave them null.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * A patient as stored in the patient table and as sent by the doctor's app inside a prescription.
 */
public class Patient {

    private String name;
    private String username;
    private String gender;
    /**
     * age is a float kept next to the separate ageType string; nothing here checks or converts one
     * against the other.
     */
    private float age;
    private String ageType;
    private String phoneNumber;
    private String relationship;
    private int profileId;
    /**
     * webId can be set only by the ten-value constructor; the empty constructor leaves it 0, and
     * no setter can change it.
     */
    private int webId;
    private String photoUrl;
    /**
     * dob is kept as text; nothing here parses it or relates it to age.
     */
    private String dob;
    private String patientEmail;
    private String fatherName;
    private String motherName;
    private String area;
    private String pinCode;

    /**
     * Leaves every string null and every number 0 until the setters run.
     */
    public Patient() {
    }

    /**
     * Argument order matters: five neighbouring parameters are Strings, so a swap compiles
     * silently. dob, patientEmail, fatherName, motherName, area and pinCode stay null after this
     * constructor.
     */
    public Patient(String name, String username, String gender, float age, String ageType,
                   String phoneNumber, String relationship, int profileId, int webId, String photoUrl) {
        this.name = name;
        this.username = username;
        this.gender = gender;
        this.age = age;
        this.ageType = ageType;
        this.phoneNumber = phoneNumber;
        this.relationship = relationship;
        this.profileId = profileId;
        this.webId = webId;
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public float getAge() {
        return age;
    }

    public void setAge(float age) {
        this.age = age;
    }

    public String getAgeType() {
        return ageType;
    }

    public void setAgeType(String ageType) {
        this.ageType = ageType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getWebId() {
        return webId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPatientEmail() {
        return patientEmail;
    }

    public void setPatientEmail(String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getArea() {
        return area;
    }

    public String getPinCode() {
        return pinCode;
    }
}
