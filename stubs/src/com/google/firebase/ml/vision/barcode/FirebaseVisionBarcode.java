// Stand-in for Firebase ML Vision (not served here): one decoded bar code.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
