/*
 * Tests the camera bar-code scanner on the billing screen. A detail row's scan button opens a
 * scanner fragment, whose private camera is fetched by reflection, and a synthetic preview frame
 * showing a Code 128 bar code is fed to the shadow camera. A matching code fills the row's bar
 * code and batch, hides the scan layout and releases the camera; a code for another item only
 * brings a mismatch toast. Each test starts the server and grants the camera permission, and
 * tearDown stops the server and resets the DNSSDHelper singleton.
 */
package com.selvoto.pharmacyapp;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;
import com.selvoto.pharmacyapp.fragment.BarCodeScannerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.InventoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private InventoryServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        DNSSDHelper.getInstance().onReset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Camera openScanner(BillingActivity activity, int row) throws Exception {
        BillEditTest.detailRow(activity, row).findViewById(R.id.ib_barcode_scan).performClick();
        // Idling runs the click's fragment transaction, so the scan layout is visible and the
        // fragment can be found by its tag; mCamera is private, so reflection is used to read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bill_item_scan_layout).getVisibility());
        Field camera = BarCodeScannerFragment.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(activity.getFragmentManager().findFragmentByTag(BillingActivity.BILL_ITEM_FRAGMENT_SCAN));
    }

    /** An NV21 camera frame showing a Code 128 bar code. */
    private static byte[] frame(Camera camera, String code) {
        // NV21 is a full luma plane followed by a half-size chroma plane, so the buffer is width ×
        // height × 3 / 2 bytes; for example, 640 × 480 gives 460800. Filling with 128 makes the
        // chroma neutral, and only the luma bytes are written below.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // The bar code is width − 40 wide and half the height tall, drawn from x = 20 and y =
        // height / 4. This leaves a 20-pixel margin on each side and centres it vertically; every
        // other luma pixel is white.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int bx = x - 20;
                int by = y - size.height / 4;
                boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                nv21[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void scannedBarCodeFillsTheRowAndBackReleasesTheCamera() throws Exception {
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 100f, "Paracetamol 500mg:101:4");
        BillingActivity activity = BillEditTest.openBilling();
        Camera camera = openScanner(activity, 2);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        // Delivering the frame runs the scanner's preview callback just as a camera frame would.
        shadowCamera.invokePreviewCallback(frame(camera, "PA0100101"));
        Stand.waitUntil(() -> "PA0100101".equals(BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getBarCode()));
        assertEquals("PA01", BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getBatchId());
        // A successful scan hides the scan layout and releases the camera.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bill_item_scan_layout).getVisibility());
        assertTrue(shadowCamera.isReleased());

        Camera again = openScanner(activity, 2);
        // Pressing back while scanning brings back the bill layout and must also release the
        // second camera.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bill_frag_layout).getVisibility());
        assertTrue(shadowOf(again).isReleased());
    }

    @Test
    public void barCodeOfAnotherItemIsRefused() throws Exception {
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 100f, "Paracetamol 500mg:101:4");
        BillingActivity activity = BillEditTest.openBilling();
        Camera camera = openScanner(activity, 2);
        shadowOf(camera).invokePreviewCallback(frame(camera, "AM0100102"));
        Stand.waitUntil(() -> "Item id mismatch, please scan correct item for billing".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves the row's batch id unset.
        assertEquals(null, BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getBatchId());
    }
}
