/*
 * A doctor record built from a local id, name, specialization and phone; webId is set separately
 * through setWebId.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * A doctor of this pharmacy as kept in the doctor_list_pref preference.
 */
public class DocData {

    private int id;
    private String name;
    private String specialization;
    private String phone;
    /**
     * The constructor leaves this at 0, so reading it before setWebId returns 0.
     */
    private int webId;

    public DocData(int id, String name, String specialization, String phone) {
        this.id = id;
        this.name = name;
        this.specialization = specialization;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getPhone() {
        return phone;
    }

    public int getWebId() {
        return webId;
    }

    public void setWebId(int webId) {
        this.webId = webId;
    }
}
