// Stand-in for Firebase ML Vision (not served here): the failure type of its detectors.
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {

    public FirebaseMLException(String message) {
        super(message);
    }
}
