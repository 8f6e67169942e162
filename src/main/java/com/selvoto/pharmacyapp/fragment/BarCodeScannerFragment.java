/*
 * Runs the camera preview into a SurfaceView while the fragment is resumed and hands each preview
 * frame, with its width and height, to a BarcodeScanningProcessor. The processor reports codes
 * through onBarcode, where the first report after the camera opens releases the camera and passes
 * the value to BillingActivity.setScanResult; later reports are dropped because mCamera is then
 * null. The camera is opened in onResume, or when the permission is granted while resumed, and
 * released in onPause, with mCamera serving as the shared open-or-closed state.
 */
package com.selvoto.pharmacyapp.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.custom_camera.BarcodeScanningProcessor;
import com.selvoto.pharmacyapp.custom_camera.FrameMetadata;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Camera preview whose frames go to the barcode processor; the first code found goes to the
 * billing screen.
 */
public class BarCodeScannerFragment extends Fragment implements Camera.PreviewCallback,
        BarcodeScanningProcessor.OnBarcodeListener {

    private static final String LOG_TAG = BarCodeScannerFragment.class.getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's camera
     * request.
     */
    private static final int CAMERA_REQUEST = 121;
    private Camera mCamera;
    private SurfaceView mPreview;
    /**
     * Created once per fragment with the fragment itself as the listener for found codes.
     */
    private final BarcodeScanningProcessor mProcessor = new BarcodeScanningProcessor(this);

    public static BarCodeScannerFragment newInstance() {
        return new BarCodeScannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        mPreview = (SurfaceView) rootView.findViewById(R.id.camera_preview);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    private void startCamera() {
        // Without the permission it asks for it and returns; onRequestPermissionsResult calls back
        // here once it is granted.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return;
        }
        // Keeps a second call, from onResume or from the permission result, from opening the
        // camera twice.
        if (mCamera != null) {
            return;
        }
        // Camera.open() with no argument takes the first back-facing camera.
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Camera preview display could not be set", e);
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera starts only if the permission was granted and the fragment is still resumed,
        // so a result arriving after onPause opens nothing that onPause would not release.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            startCamera();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the parameters on every frame, so the metadata always carries the
        // current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // ByteBuffer.wrap shares the frame array rather than copying it.
        mProcessor.process(ByteBuffer.wrap(data), new FrameMetadata.Builder()
                .setWidth(size.width).setHeight(size.height).build());
    }

    @Override
    public void onBarcode(String rawValue) {
        // Reports that arrive after the camera is released, including any that follow the first
        // code, are dropped here.
        if (mCamera == null) {
            return;
        }
        // Releasing before handing on the result stops any further frames from reaching the
        // processor.
        releaseCamera();
        ((BillingActivity) getActivity()).setScanResult(rawValue);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Stops the preview and releases the camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame is delivered for a camera that
            // is being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
