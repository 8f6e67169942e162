// Stand-in for Firebase ML Vision (not served here): decodes bar codes with ZXing and answers
// with a Task, like the real detector.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetector {

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.getLuminanceSource()));
            barcodes.add(new FirebaseVisionBarcode(new MultiFormatReader().decode(bitmap).getText()));
        } catch (NotFoundException e) {
            // no bar code in this frame
        }
        return Tasks.forResult(barcodes);
    }
}
