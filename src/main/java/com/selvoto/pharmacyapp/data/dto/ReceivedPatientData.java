package com.selvoto.pharmacyapp.data.dto;

/**
 * Acknowledgement of one prescription, exchanged with the doctor's app: status 2 means stored,
 * -1 failed.
 */
public class ReceivedPatientData {

    private int profileId;
    private int regId;
    private int status;

    public ReceivedPatientData(int profileId, int regId, int status) {
        this.profileId = profileId;
        this.regId = regId;
        this.status = status;
    }

    public boolean isSync() {
        return status == 2;
    }
}
