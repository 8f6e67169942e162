/*
 * Drives the billing screen end to end under Robolectric: bills are stored through Stand,
 * BillingActivity is opened, bar codes are typed or rows are ticked, and the create-bill FAB leads
 * through the confirmation dialogs to a created bill. Each test then checks one outcome: the rows
 * written through the content provider, the stock the checkItems URL reports, the text of the
 * invoice PDF, or the intents started for mail, preview and overlay settings. setUp runs before
 * every test and starts the inventory server, grants storage permissions, allows overlays and
 * stores a doctor. tearDown stops the server, resets the DNSSDHelper singleton and drains the main
 * looper, so no queued work reaches the next test.
 */
package com.selvoto.pharmacyapp;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.adapter.PrintAdapter;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import standin.InventoryServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateBillTest {

    /**
     * The invoice always lands at this one fixed path, so a test can delete it and then wait for
     * it to appear again.
     */
    static File pdf() {
        return new File(Environment.getExternalStorageDirectory(), "selvoto/saved_invoice_pdfs/patient_prescription.pdf");
    }
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own running server.
     */
    private InventoryServer server;

    @Before
    public void setUp() throws Exception {
        server = Stand.startServer();
        // Both storage permissions are needed because the invoice PDF is written to external
        // storage and then read back from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Overlays are allowed by default; the last test turns them off to reach the settings
        // path.
        ShadowSettings.setCanDrawOverlays(true);
        Stand.storeDoctor();
    }

    @After
    public void tearDown() {
        server.stop();
        // The DNSSDHelper singleton outlives a single test, so it is reset here; idling the main
        // looper then runs any tasks that are still queued.
        DNSSDHelper.getInstance().onReset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row indices follow BillEditTest.detailRow; in these tests row 0 holds the consultation fee
     * and medicine lines start at row 2.
     */
    static void typeBarCode(BillingActivity activity, int row, String code) {
        ((EditText) BillEditTest.detailRow(activity, row).findViewById(R.id.et_medicine_barcode_id)).setText(code);
    }

    /**
     * Returns the newest dialog only once it is a MaterialDialog, is showing and has exactly this
     * title, so an older dialog or one with another title never matches.
     */
    static MaterialDialog waitForDialog(String title) {
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** FAB, then the confirmation's Create bill, up to the "Bill created" dialog. */
    static MaterialDialog createBill(BillingActivity activity) {
        activity.findViewById(R.id.fab_create_bill).performClick();
        // The positive button starts the bill; the negative button backs out, as
        // availabilityOutcomesLeadToTheirDialogs shows.
        waitForDialog("Create bill").getActionButton(DialogAction.POSITIVE).performClick();
        return waitForDialog("Bill created");
    }

    /**
     * Extracts the text of page 1 only, so the assertions never see later pages; the reader is
     * closed before the text is returned.
     */
    static String pdfText() throws Exception {
        PdfReader reader = new PdfReader(pdf().getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    /** Waits for the "What Next?" list after the PDF is built, and picks one of its choices. */
    private static void choose(int option) {
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // Idling runs the work the click posted, so the caller can see the started activity or the
        // closed dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests checkItems for a single item with a count of 1000 and returns the whole body,
     * because the \A delimiter makes Scanner read to the end in one token. The %5B and %5D in the
     * query are URL-encoded [ and ].
     */
    private static String stockOf(String itemId) throws Exception {
        try (InputStream in = new URL("https://invoices.example/patient_bills/checkItems?doctorId=7&patientId=x&doctorDiscount=0"
                + "&items%5B%5D%5Bitemid%5D=" + itemId + "&items%5B%5D%5BitemCount%5D=1000&items%5B%5D%5Bbatchid%5D=").openStream()) {
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    @Test
    public void billIsCreatedStoredAndItsInvoicePrintedMailedAndPreviewed() throws Exception {
        // The medicine is given as name:item id:quantity, which matches the invoice's quantity of
        // 4 and stockOf("101") below.
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 200f, "Paracetamol 500mg:101:4");
        BillingActivity activity = BillEditTest.openBilling();
        // The test waits until row 2 shows 40 available before typing, so the bar code is checked
        // against a loaded row.
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getAvailableQty() == 40);
        typeBarCode(activity, 2, "PA0100101");
        MaterialDialog created = createBill(activity);

        // amount_paid 89.6 is the medicine amount 80.0 (4 × 20.0) plus 4.8 + 4.8 tax, and it
        // leaves out the 200 fee; total_cgst is one of those 4.8 halves.
        Cursor bill = activity.getContentResolver().query(PharmacyContract.BillsEntry.CONTENT_URI,
                new String[]{"bill_created", "global_bill_id", "amount_paid", "total_cgst"}, null, null, null);
        bill.moveToFirst();
        assertEquals(1, bill.getInt(0));
        assertEquals("INV-0001", bill.getString(1));
        assertEquals(89.6f, bill.getFloat(2), 0.01);
        assertEquals(4.8f, bill.getFloat(3), 0.01);
        bill.close();
        // The line holds the same invoice number as its bill, and its gross unit price is 20.0,
        // not the MRP 22.4 (22.4 = 20.0 × 1.12).
        Cursor line = activity.getContentResolver().query(PharmacyContract.MedicineInBillsEntry.CONTENT_URI,
                new String[]{"gloabal_bill_id", "med_amount", "med_item_gross"}, null, null, null);
        line.moveToFirst();
        assertEquals("INV-0001", line.getString(0));
        assertEquals(89.6f, line.getFloat(1), 0.01);
        assertEquals(20f, line.getFloat(2), 0.01);
        line.close();
        // stockOf is called once for the failure message and once for the check; batch PA01 must
        // report an itemCount of 26 after the bill.
        assertTrue(stockOf("101"), stockOf("101").contains("\"batchid\":\"PA01\",\"expiry\":\"2027-06-30T00:00:00.000Z\",\"mfgr\":\"Cipla\",\"mrp\":22.4,\"itemCount\":26"));

        // the invoice: header, item line, totals
        ComponentName mail = new ComponentName("com.example.mail", "Compose");
        // A mail activity is registered for ACTION_SEND of message/rfc822, so the mail choice has
        // an activity to resolve to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("message/rfc822");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, send);
        // Pressing the positive button of "Bill created" leads to an AlertDialog, and the PDF is
        // read only after that dialog appears.
        created.getActionButton(DialogAction.POSITIVE).performClick();
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String invoice = pdfText();
        assertTrue(invoice, invoice.contains("Tax Invoice"));
        assertTrue(invoice, invoice.contains("Doctor: Dr. Asha Rao"));
        assertTrue(invoice, invoice.contains("Patient Name: Anita Sharma Bill No: INV-0001"));
        // Item line: quantity 4, MRP 22.4, gross 20.0, two 4.8 tax columns and an amount of 80.0 =
        // 4 × 20.0. With the 200.0 fee line the sub total is 280.0, and adding the 9.6 tax gives
        // 289.6.
        assertTrue(invoice, invoice.contains("1 Paracetamol 500mg PA01 06-27 4 22.4 20.0 4.8 4.8 80.0"));
        assertTrue(invoice, invoice.contains("2 CONSULTATION FEES - - 1 200.0 - 0 0 200.0"));
        assertTrue(invoice, invoice.contains("Sub Total(Without taxes): 280.0"));
        assertTrue(invoice, invoice.contains("Total Amount : 289.6"));
        // Option 1 mails the invoice: ACTION_SEND carries the PDF as a FileProvider content URI,
        // plus a read grant so the receiving app can open it.
        choose(1);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("content://com.selvoto.pharmacyapp.fileprovider/saved_invoice_pdfs/patient_prescription.pdf",
                email.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // a billed bill's FAB builds the same invoice again from the stored rows
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).isBilled());
        // After billing, row 2 shows the stored price 22.4.
        assertEquals("22.4", ((TextView) BillEditTest.detailRow(activity, 2).findViewById(R.id.tv_item_price)).getText().toString());
        // A viewer for content-scheme application/pdf is registered so the preview choice
        // resolves.
        ComponentName viewer = new ComponentName("com.example.pdf", "Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataType("application/pdf");
        view.addDataScheme("content");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, view);
        // Deleting the PDF first means pdf().exists() below proves the file was written again.
        assertTrue(pdf().delete());
        // The current dialog is kept so the wait can tell a newly shown list from the one already
        // open.
        Dialog first = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.fab_create_bill).performClick();
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != first && pdf().exists());
        assertEquals(invoice, pdfText());
        // Option 2 previews: ACTION_VIEW uses the same content URI as its data, again with a read
        // grant.
        choose(2);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.selvoto.pharmacyapp.fileprovider/saved_invoice_pdfs/patient_prescription.pdf",
                preview.getData().toString());
        assertTrue((preview.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A third rebuild takes option 0; no started activity is checked, only that the list has
        // closed.
        Dialog second = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.fab_create_bill).performClick();
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() != second);
        choose(0);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void printAdapterWritesTheInvoiceToThePrintDescriptor() throws Exception {
        // The source is just the eight bytes of a PDF header, because onWrite is checked only for
        // copying bytes, not for reading a document.
        File invoice = File.createTempFile("invoice", ".pdf");
        Files.write(invoice.toPath(), new byte[]{'%', 'P', 'D', 'F', '-', '1', '.', '4'});
        File printed = File.createTempFile("printed", ".pdf");
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY);
        // One-element arrays hold what the anonymous callbacks record, because those callbacks can
        // capture only effectively final locals.
        final PageRange[][] written = new PageRange[1][];
        // The assertions right after the call need onWrite to call the callback before it returns.
        new PrintAdapter(invoice).onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        // The printed file must match the source byte for byte, and the pages reported back must
        // be exactly ALL_PAGES.
        assertArrayEquals(Files.readAllBytes(invoice.toPath()), Files.readAllBytes(printed.toPath()));
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);

        // a file that is gone fails the print job
        final boolean[] failed = new boolean[1];
        // Only onWriteFailed is overridden here, so the flag records whether a missing source file
        // fails the job.
        new PrintAdapter(new File(invoice.getPath() + ".gone")).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = true;
                    }
                });
        assertTrue(failed[0]);
    }

    @Test
    public void availabilityOutcomesLeadToTheirDialogs() {
        // an unknown item cannot be billed: it is listed, then the rest is confirmed
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 100f, "Paracetamol 500mg:101:2", "Unknown drops:999:1");
        BillingActivity activity = BillEditTest.openBilling();
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).getBillDataArrayList().get(3).getAvailableQty() == 0);
        typeBarCode(activity, 2, "PA0100101");
        typeBarCode(activity, 3, "XX0100999");
        activity.findViewById(R.id.fab_create_bill).performClick();
        MaterialDialog shortage = waitForDialog("Items not available");
        assertEquals("Following list of items can not be billed", shortage.getContentView().getText().toString());
        // Accepting the list of unbillable items leads to the usual confirmation, which is
        // cancelled so no bill is created.
        shortage.getActionButton(DialogAction.POSITIVE).performClick();
        waitForDialog("Create bill").getActionButton(DialogAction.NEGATIVE).performClick();

        // nothing available at all
        BillEditTest.detailRow(activity, 2).findViewById(R.id.checkbox_billing).performClick();
        activity.findViewById(R.id.fab_create_bill).performClick();
        Stand.waitUntil(() -> "None of the item available in inventory".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anotherBatchIsOfferedAndAddedToTheBill() {
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 300f, "Amoxicillin 250mg:102:4", "Paracetamol 500mg:101:2");
        BillingActivity activity = BillEditTest.openBilling();
        // Row 2 (item 102, 4 wanted) must show 5 available and row 3 (item 101) must show 40
        // before anything is typed.
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getAvailableQty() == 5
                && BillingQueueTest.detail(activity).getBillDataArrayList().get(3).getAvailableQty() == 40);
        typeBarCode(activity, 2, "AM0100102");
        ((EditText) BillEditTest.detailRow(activity, 0).findViewById(R.id.et_consultation_total)).setText("350");
        BillEditTest.detailRow(activity, 3).findViewById(R.id.checkbox_billing).performClick();
        activity.findViewById(R.id.fab_create_bill).performClick();
        MaterialDialog offer = waitForDialog("Other batch available");
        // The dialog's RecyclerView is measured and laid out by hand so its view holders get
        // bound; without this, findViewHolderForAdapterPosition(2) finds nothing.
        offer.getRecyclerView().measure(0, 0);
        offer.getRecyclerView().layout(0, 0, 480, 1000);
        // Add on list position 2 closes the dialog and appends a fifth row with batch AM02 and bar
        // code AM0200102.
        offer.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!offer.isShowing());
        assertEquals(5, BillingQueueTest.detail(activity).getBillDataArrayList().size());
        assertEquals("AM02", BillingQueueTest.detail(activity).getBillDataArrayList().get(4).getBatchId());
        assertEquals("AM0200102", BillingQueueTest.detail(activity).getBillDataArrayList().get(4).getBarCode());
        // what was typed and unticked before Add stays, and the bill is created with it
        assertEquals("350", ((EditText) BillEditTest.detailRow(activity, 0).findViewById(R.id.et_consultation_total)).getText().toString());
        assertFalse(((CheckBox) BillEditTest.detailRow(activity, 3).findViewById(R.id.checkbox_billing)).isChecked());
        createBill(activity);
        // Filtering on bill_created = 1 picks out the bill just made; its fee is the typed 350,
        // not the stored 300.
        Cursor bill = activity.getContentResolver().query(PharmacyContract.BillsEntry.CONTENT_URI,
                new String[]{"consultation_fee"}, "bill_created = 1", null, null);
        bill.moveToFirst();
        assertEquals(350f, bill.getFloat(0), 0);
        bill.close();
    }

    @Test
    public void feeOnlyBillsAndTheirChecks() {
        // Three queued bills with fees of 0, none and 150; the FAB at once reports the zero fee,
        // so the first bill is the one open when billing starts.
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 0f);
        Stand.storeBill("Bharat Rao", "BR-2", "9822222222", 2, null);
        Stand.storeBill("Chitra Menon", "CH-3", "9833333333", 3, 150f);
        BillingActivity activity = BillEditTest.openBilling();
        activity.findViewById(R.id.fab_create_bill).performClick();
        assertEquals("consultation fee cannot be 0", ShadowToast.getTextOfLatestToast());

        // Selecting queue row 1, the bill with no fee, gives a different message than a zero fee
        // does.
        BillingQueueTest.queueRow(activity, 1).performClick();
        activity.findViewById(R.id.fab_create_bill).performClick();
        assertEquals("Please enter the consultation fee", ShadowToast.getTextOfLatestToast());

        // Only the 150 bill gets through: it is numbered INV-0001, and the count of 1 shows the
        // two refused bills were not marked created.
        BillingQueueTest.queueRow(activity, 2).performClick();
        createBill(activity);
        Cursor bill = activity.getContentResolver().query(PharmacyContract.BillsEntry.CONTENT_URI,
                new String[]{"global_bill_id", "consultation_fee"}, "bill_created = 1", null, null);
        assertEquals(1, bill.getCount());
        bill.moveToFirst();
        assertEquals("INV-0001", bill.getString(0));
        assertEquals(150f, bill.getFloat(1), 0);
        bill.close();
    }

    @Test
    public void withoutTheOverlayGrantSettingsOpenAndTheInvoiceFollowsTheGrant() throws Exception {
        // With overlays refused, confirming the bill starts ACTION_MANAGE_OVERLAY_PERMISSION.
        ShadowSettings.setCanDrawOverlays(false);
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 150f, "Paracetamol 500mg:101:4");
        BillingActivity activity = BillEditTest.openBilling();
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getAvailableQty() == 40);
        typeBarCode(activity, 2, "PA0100101");
        activity.findViewById(R.id.fab_create_bill).performClick();
        waitForDialog("Create bill").getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // The grant is turned on before RESULT_OK is delivered; after that result the test waits
        // for both the list dialog and the PDF.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && pdf().exists());
        // This invoice lays out its item line differently from the first test, with 8.0 = 4.0 ×
        // 2.0.
        assertTrue(pdfText().contains("1. Paracetamol 500mg 4.0 2.0 8.0"));
    }
}
