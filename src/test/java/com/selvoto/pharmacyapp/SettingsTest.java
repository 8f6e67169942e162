/*
 * Drives the settings screen and the invoice output under Robolectric. One test opens the settings
 * from the billing menu and checks what the preferences show and store. One checks that a stored
 * bill discount reaches the billing totals through the local InventoryServer. One renders invoice
 * PDFs and measures them with iText. Preferences are always written with commit() before the code
 * under test reads them. invoice has ConvertToPdf write a file and titleOf reads that file back,
 * and tearDown clears what a test leaves behind.
 */
package com.selvoto.pharmacyapp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.activity.SettingsActivity;
import com.selvoto.pharmacyapp.async.ConvertToPdf;
import com.selvoto.pharmacyapp.custom.SeekBarPreference;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.BillData;
import com.selvoto.pharmacyapp.data.dto.Patient;
import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import standin.InventoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Only the discount test starts a server, so this stays null in the other tests, which is why
     * tearDown checks it.
     */
    private InventoryServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // DNSSDHelper is reached through getInstance(), so its state could otherwise carry into
        // the next test.
        DNSSDHelper.getInstance().onReset();
        // Runs anything the stop and the reset posted to the main looper before the next test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenFromTheBillingMenuAndShowAndStoreValues() {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // clickMenuItem returns true only if the item was found and handled. The started intent is
        // read back instead of launched and is then replayed into a fresh SettingsActivity.
        assertTrue(shadowOf(billing).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(billing).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The preference fragment sits in the activity's content container, so it is found by
        // android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SeekBarPreference header = (SeekBarPreference) fragment.findPreference("set_pdf_header_spacing");
        // These are the summaries before anything is changed: a margin of 12, a font size of 9 and
        // the placeholder name.
        assertEquals("Top margin: 12", header.getSummary().toString());
        assertEquals("Font size: 9", fragment.findPreference("set_pdf_font_sizing").getSummary().toString());
        assertEquals("Name on the invoice: Clinic or hospital name", fragment.findPreference("pdf_clinic_or_hospital_name").getSummary().toString());

        // Calls the listener directly, as a user drag to 30 would. The summary must follow at
        // once.
        header.onProgressChanged(new SeekBar(settings), 30, true);
        assertEquals("Top margin: 30", header.getSummary().toString());
        ((EditTextPreference) fragment.findPreference("pdf_clinic_or_hospital_name")).setText("Lotus Clinic");
        assertEquals("Name on the invoice: Lotus Clinic", fragment.findPreference("pdf_clinic_or_hospital_name").getSummary().toString());

        // Besides the two changed values, three keys are read that this test never wrote, so they
        // hold defaults stored by the app while the screens were set up.
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(30, stored.getInt("set_pdf_header_spacing", 0));
        assertEquals("Lotus Clinic", stored.getString("pdf_clinic_or_hospital_name", null));
        assertEquals("4", stored.getString("pdf_size_type", null));
        assertEquals("12", stored.getString("patient_display_time_settings", null));
        assertEquals("0", stored.getString("bill_discount_settings", null));
    }

    @Test
    public void discountGoesWithTheAvailabilityCheckAndTheBill() throws Exception {
        // The server is started before billing opens so that billing's requests can reach it.
        server = Stand.startServer();
        // Storage and overlay permission are granted up front, so any check for them in the
        // billing flow finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // commit() writes synchronously, so the discount of 10 is stored before BillingActivity
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("bill_discount_settings", "10").commit();
        // One open bill for patient AN-1, updated an hour ago, with four units of item 101 and a
        // consultation fee of 200.
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 200f, "Paracetamol 500mg:101:4");
        BillingActivity activity = BillEditTest.openBilling();
        // The available quantity arrives asynchronously from the availability check. The bar code
        // is typed only once it reads 40.
        Stand.waitUntil(() -> BillingQueueTest.detail(activity).getBillDataArrayList().get(2).getAvailableQty() == 40);
        CreateBillTest.typeBarCode(activity, 2, "PA0100101");
        CreateBillTest.createBill(activity);
        // No selection is given, so the test reads the first bill row returned and relies on this
        // being the only bill.
        Cursor bill = activity.getContentResolver().query(PharmacyContract.BillsEntry.CONTENT_URI,
                new String[]{"total_discount", "amount_paid"}, null, null, null);
        bill.moveToFirst();
        // With the discount at 10, a total_discount of 8 means the four units came to 80 before
        // it. 80.64 is the remaining 72 times 1.12.
        assertEquals(8f, bill.getFloat(0), 0.01);
        assertEquals(80.64f, bill.getFloat(1), 0.01);
        bill.close();
    }

    /** Each text chunk's top distance and height, as iText draws them. */
    private static float[] titleOf(File pdf, float[] page) throws Exception {
        // Reads page 1 only. page is an out parameter that receives the width and height in
        // points. The returned pair is the title's distance from the top edge and its
        // ascent-to-descent height.
        PdfReader reader = new PdfReader(pdf.getPath());
        Rectangle size = reader.getPageSize(1);
        page[0] = size.getWidth();
        page[1] = size.getHeight();
        final float[] title = new float[2];
        // The listener sees every text chunk on the page. The last chunk containing "Tax Invoice"
        // wins, and if none does, both values stay 0.
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo info) {
                if (info.getText().contains("Tax Invoice")) {
                    // PDF y runs up from the bottom edge, and Vector index 1 is y. The top
                    // distance is therefore page height minus the ascent's y: a height of 842 and
                    // an ascent at 800 give 42.
                    title[0] = size.getHeight() - info.getAscentLine().getStartPoint().get(1);
                    title[1] = info.getAscentLine().getStartPoint().get(1) - info.getDescentLine().getStartPoint().get(1);
                }
            }

            public void beginTextBlock() {
            }

            public void endTextBlock() {
            }

            public void renderImage(ImageRenderInfo info) {
            }
        });
        // Closed before returning, so the file can be read again by later calls.
        reader.close();
        return title;
    }

    private static File invoice() throws Exception {
        // A new PDF is written on every call, and the test calls it again after changing
        // preferences and expects the new values in the output.
        Patient patient = new Patient("Anita Sharma", "AN-1", "F", 30, "Years", "9811111111", null, 1, 0, null);
        patient.setDob("01-01-1996");
        BillData header = new BillData();
        header.setItemType(12);
        // Doc id 7 matches the doctor_web_id that Stand.storeDoctor stores and the "7/" entry of
        // the gst_number preference.
        header.setDocId("7");
        header.setGlobalBillId("INV-0001");
        header.setBillDate("2026-12-16T10:00:00.000Z");
        header.setPatient(patient);
        BillData totals = new BillData();
        totals.setItemType(11);
        totals.setTotalAmount("0.0");
        totals.setTotalDiscount("0.0");
        totals.setConsultationFees(200f);
        // With no line items, the invoice carries only the patient header, the 200 consultation
        // fee and zero totals.
        totals.setLineitemsBean(Collections.emptyList());
        ArrayList<BillData> data = new ArrayList<>();
        data.add(header);
        data.add(totals);
        return new ConvertToPdf(RuntimeEnvironment.getApplication(), data, "16-12-2026").createInvoicePdf();
    }

    @Test
    public void invoiceTakesPageSizeMarginFontSizeOrganisationAndGst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Doctor 7 is stored so that the invoice's doc id 7 has a matching doctor row.
        Stand.storeDoctor();
        // The value holds semicolon-separated id/number pairs. The assertions below expect only
        // the number after "7/" on the invoice.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gst_number", "8/27XYZ;7/29ABCDE1234F1Z5").commit();
        float[] defaultPage = new float[2];
        // Baseline taken before any custom setting is stored. The later PDF is measured against
        // it.
        float[] defaultTitle = titleOf(invoice(), defaultPage);
        // 595 points is the width of an A4 page.
        assertEquals(595f, defaultPage[0], 1);
        // A second default invoice is generated just for its text.
        String plain = PdfTextExtractor.getTextFromPage(new PdfReader(invoice().getPath()), 1);
        // With organisation details off, neither the clinic name nor the GSTIN label may appear.
        // The number is printed under "GST No." instead.
        assertTrue(plain, !plain.contains("Lotus Clinic") && !plain.contains("GSTIN"));
        assertTrue(plain, plain.contains("GST No.: 29ABCDE1234F1Z5"));

        // Each custom value is stored together with its allow_ flag set to true. Size type 5
        // replaces the "4" that test one shows as stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pdf_size_type", "5")
                .putBoolean("allow_header_spacing", true).putInt("set_pdf_header_spacing", 20)
                .putBoolean("allow_font_sizing", true).putInt("set_pdf_font_sizing", 12)
                .putBoolean("allow_pdf_organisation_details", true).putString("pdf_clinic_or_hospital_name", "Lotus Clinic").commit();
        File custom = invoice();
        float[] page = new float[2];
        float[] title = titleOf(custom, page);
        // 420 by 595 points is an A5 page.
        assertEquals(420f, page[0], 1);
        assertEquals(595f, page[1], 1);
        // Glyph height follows font size, so the ratio of title heights checks font sizing without
        // depending on the page size.
        assertEquals(14f / 10f, title[1] / defaultTitle[1], 0.01);
        // The larger top margin must put the title more than 20 points further from the top edge
        // than in the default PDF.
        assertTrue(title[0] + " vs " + defaultTitle[0], title[0] - defaultTitle[0] > 20);
        // Newlines become spaces, so a phrase that the extractor splits across lines still
        // matches.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(custom.getPath()), 1).replace('\n', ' ');
        assertTrue(text, text.contains("Lotus Clinic"));
        // With organisation details on, the same GST number appears under the GSTIN label.
        assertTrue(text, text.contains("GSTIN: 29ABCDE1234F1Z5"));
    }
}
