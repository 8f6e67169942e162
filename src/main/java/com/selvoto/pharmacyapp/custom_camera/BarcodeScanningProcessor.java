/*
 * Plugs a Firebase barcode detector into VisionProcessorBase. detectInImage passes the given image
 * to the detector. A successful result hands only the first barcode's raw value to the listener,
 * and failures are only logged.
 */
package com.selvoto.pharmacyapp.custom_camera;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.List;

/**
 * Finds bar codes in camera frames and hands the first one's value on.
 */
public class BarcodeScanningProcessor extends VisionProcessorBase<List<FirebaseVisionBarcode>> {

    private static final String LOG_TAG = BarcodeScanningProcessor.class.getSimpleName();
    private final FirebaseVisionBarcodeDetector detector = new FirebaseVisionBarcodeDetector();
    private final OnBarcodeListener listener;

    public interface OnBarcodeListener {
        void onBarcode(String rawValue);
    }

    public BarcodeScanningProcessor(OnBarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return detector.detectInImage(image);
    }

    @Override
    protected void onSuccess(@NonNull List<FirebaseVisionBarcode> barcodes, @NonNull FrameMetadata frameMetadata) {
        // An empty result produces no callback, and when several barcodes are found, all but the
        // first are dropped.
        if (!barcodes.isEmpty()) {
            listener.onBarcode(barcodes.get(0).getRawValue());
        }
    }

    @Override
    protected void onFailure(@NonNull Exception e) {
        // The listener is never told about failures, so it sees only successful reads.
        Log.e(LOG_TAG, "Barcode detection failed", e);
    }
}
