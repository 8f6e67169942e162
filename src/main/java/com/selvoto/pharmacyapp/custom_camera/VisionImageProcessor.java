package com.selvoto.pharmacyapp.custom_camera;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

/** An interface to process the images with different vision detectors and custom image models. */
public interface VisionImageProcessor {

  /** Processes a camera image frame described by {@link ByteBuffer} along with image meta data. */
  void process(ByteBuffer image, FrameMetadata frameMetadata) throws FirebaseMLException;

  /** Processes a {@link Bitmap} image. */
  void process(Bitmap bitmap);

  /** Processes an {@link Image} with the given rotation. */
  void process(Image image, int rotation);

  /** Stops the underlying machine learning model and release resources. */
  void stop();
}
