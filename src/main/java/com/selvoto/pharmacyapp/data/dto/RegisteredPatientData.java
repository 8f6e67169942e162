/*
 * A mutable record of one registration that also carries the doctor's details and the linked bill
 * id. Both constructors that take a Patient pass null as the searchable name, so the displayed
 * name comes from the patient. The empty constructor leaves everything at defaults for the setters
 * to fill.
 */
package com.selvoto.pharmacyapp.data.dto;

/**
 * A registration of a patient with a doctor, and the bill made for it; a row of the billing queue
 * and of the patient search.
 */
public class RegisteredPatientData extends RecyclerSearchableData {

    private Patient patient;
    private int token;
    private int regId;
    private String regDate;
    private boolean sync;
    private boolean update;
    private String doctorName;
    private String doctorMobile;
    private String specialization;
    private int doctorId;
    /**
     * billId is set by the full constructor or by setBillId; the two shorter constructors leave it
     * 0.
     */
    private int billId;
    /**
     * No constructor sets selected, prescriptionFlag or billUpdateDate, so they start false, false
     * and null.
     */
    private boolean selected;
    private boolean prescriptionFlag;
    private String billUpdateDate;

    public RegisteredPatientData() {
    }

    public RegisteredPatientData(Patient patient, int viewType) {
        super(null, viewType);
        this.patient = patient;
    }

    /**
     * Takes twelve values, and viewType comes second to last, after doctorId; it is passed to the
     * superclass rather than stored here.
     */
    public RegisteredPatientData(Patient patient, int token, int regId, String regDate, boolean sync,
                                 boolean update, String doctorName, String doctorMobile,
                                 String specialization, int doctorId, int viewType, int billId) {
        super(null, viewType);
        this.patient = patient;
        this.token = token;
        this.regId = regId;
        this.regDate = regDate;
        this.sync = sync;
        this.update = update;
        this.doctorName = doctorName;
        this.doctorMobile = doctorMobile;
        this.specialization = specialization;
        this.doctorId = doctorId;
        this.billId = billId;
    }

    @Override
    public String getName() {
        // Prefers the patient's name; the superclass value is used only when patient is null.
        return patient == null ? super.getName() : patient.getName();
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public int getRegId() {
        return regId;
    }

    public void setRegId(int regId) {
        this.regId = regId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPrescriptionFlag(boolean prescriptionFlag) {
        this.prescriptionFlag = prescriptionFlag;
    }

    public String getBillUpdateDate() {
        return billUpdateDate;
    }

    public void setBillUpdateDate(String billUpdateDate) {
        this.billUpdateDate = billUpdateDate;
    }
}
