package com.selvoto.pharmacyapp.custom_camera;

import android.graphics.Bitmap;
import android.media.Image;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for vision frame processors. Subclasses need to implement {@link
 * #onSuccess(T, FrameMetadata)} to define what they want to with the detection results and {@link
 * #detectInImage(FirebaseVisionImage)} to specify the detector object.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

  /**
   * True while one detection is in flight. Frames that arrive meanwhile are dropped, not queued,
   * so at most one frame is processed at a time.
   */
  private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

  @Override
  public void process(ByteBuffer data, final FrameMetadata frameMetadata) {
    if (shouldThrottle.get()) {
      return;
    }
    // The buffer is described as NV21 with the frame's own width, height and rotation.
    FirebaseVisionImageMetadata metadata =
        new FirebaseVisionImageMetadata.Builder()
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
            .setWidth(frameMetadata.getWidth())
            .setHeight(frameMetadata.getHeight())
            .setRotation(frameMetadata.getRotation())
            .build();

    detectInVisionImage(FirebaseVisionImage.fromByteBuffer(data, metadata), frameMetadata);

  }

  @Override
  public void process(Bitmap bitmap) {
    if (shouldThrottle.get()) {
      return;
    }
    // Bitmap input has no frame metadata, so onSuccess receives null metadata for it.
    detectInVisionImage(FirebaseVisionImage.fromBitmap(bitmap), null);
  }

  @Override
  public void process(Image image, int rotation) {
    if (shouldThrottle.get()) {
      return;
    }
    // Only the size is recorded here. The rotation goes to FirebaseVisionImage and not into the
    // metadata passed to onSuccess.
    FrameMetadata metadata =
        new FrameMetadata.Builder()
            .setWidth(image.getWidth())
            .setHeight(image.getHeight())
            .build();
    detectInVisionImage(FirebaseVisionImage.fromMediaImage(image, rotation), metadata);
  }

  private void detectInVisionImage(
      FirebaseVisionImage image, final FrameMetadata metadata) {
    // Begin throttling until this frame of input has been processed, either in onSuccess or
    // onFailure. It is set before detection starts, as a listener may run before this returns.
    shouldThrottle.set(true);
    detectInImage(image)
        .addOnSuccessListener(
            new OnSuccessListener<T>() {
              @Override
              public void onSuccess(T results) {
                // Cleared before the subclass callback runs, so the next frame is accepted
                // whatever the callback does.
                shouldThrottle.set(false);
                VisionProcessorBase.this.onSuccess(results, metadata);
              }
            })
        .addOnFailureListener(
            new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                  // A failed detection also ends throttling, or every later frame would be
                  // dropped.
                  shouldThrottle.set(false);
                VisionProcessorBase.this.onFailure(e);
              }
            });
  }

  /**
   * Nothing is held here to release.
   */
  @Override
  public void stop() {

  }

  protected abstract Task<T> detectInImage(FirebaseVisionImage image);

  /**
   * Callback that executes with a successful detection result.
   *
   * @param results The object containing the detection results.
   * @param frameMetadata The metadata associated with the frame that resulted in the current
   *     detection.
   */
  protected abstract void onSuccess(@NonNull T results, @NonNull FrameMetadata frameMetadata);


  /**
   * Callback that executes when the detection fails.
   */
  protected abstract void onFailure(@NonNull Exception e);

}
