package com.selvoto.pharmacyapp;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.BillData;
import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.InventoryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillEditTest {

    private InventoryServer server;

    @Before
    public void startServer() throws Exception {
        server = Stand.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // DNSSDHelper is a single process-wide instance, so without this reset one test's
        // discovery state would carry into the next.
        DNSSDHelper.getInstance().onReset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Also used by BillingQueueTest; loading is asynchronous, so a non-empty detail list is the
     * sign that the screen is ready.
     */
    static BillingActivity openBilling() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        Stand.waitUntil(() -> !BillingQueueTest.detail(activity).getBillDataArrayList().isEmpty());
        return activity;
    }

    static View detailRow(BillingActivity activity, int position) {
        RecyclerView list = (RecyclerView) BillingQueueTest.detail(activity).getView().findViewById(R.id.recyclerView);
        // Measuring and laying out gives the RecyclerView real bounds; without this no view
        // holders are bound and findViewHolderForAdapterPosition returns null. Allowing up to 4000
        // pixels of height lets every row of a short bill be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static BillData row(BillingActivity activity, int position) {
        // Reads the BillData model rather than the view, so it reflects what the fragment
        // accepted.
        return BillingQueueTest.detail(activity).getBillDataArrayList().get(position);
    }

    @Test
    public void searchNarrowsByNamePhoneAndUserIdAndRecreatesAnOldBill() {
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 100f);
        Stand.storeBill("Bharat Rao", "BR-2", "9822222222", 2, 100f);
        Stand.storeBill("Chitra Menon", "CH-3", "9833333333", 30, 100f);
        BillingActivity activity = openBilling();
        // Only two of the three seeded bills are in the queue; the bill stored with 30 falls
        // outside the default display window.
        assertEquals(2, BillingQueueTest.queue(activity).getAdapter().getItemCount());

        activity.getFragmentManager().findFragmentByTag(BillingActivity.BILLED_PATIENT_FRAGMENT_TAG).getView()
                .findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The search dialog is found by its tag, and it is only present after the main looper
        // idles.
        DialogFragment search = (DialogFragment) activity.getFragmentManager().findFragmentByTag("searchDialog");
        RecyclerView results = (RecyclerView) search.getDialog().findViewById(R.id.searchable_items_recycler_view);
        EditText query = (EditText) search.getDialog().findViewById(R.id.edtSearch);
        // The search lists all three stored bills, including the one missing from the queue.
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 3);
        // a bill stored while the dialog is open reloads its list
        Stand.storeBill("Dev Patel", "DE-4", "9844444444", 40, 100f);
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 4);
        query.setText("Bharat");
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 1);
        // The queries match by name, by phone prefix and by user id prefix; each narrows the list
        // to one bill, checked by the name in the first row.
        query.setText("98333");
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 1 && name(results).equals("Chitra Menon"));
        query.setText("AN-");
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 1 && name(results).equals("Anita Sharma"));
        query.setText("CH-");
        Stand.waitUntil(() -> results.getAdapter().getItemCount() == 1 && name(results).equals("Chitra Menon"));

        // Tapping a patient who is absent from the queue asks to recreate the bill; confirming
        // adds it at the top, so the queue grows to three and the detail pane shows it.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog recreate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Patient not in current list", recreate.getTitleView().getText().toString());
        recreate.getActionButton(DialogAction.POSITIVE).performClick();
        Stand.waitUntil(() -> BillingQueueTest.queue(activity).getAdapter().getItemCount() == 3
                && "Chitra Menon".equals(BillingQueueTest.detail(activity).getPatient().getName()));
        assertEquals("Chitra Menon", BillingQueueTest.queueName(activity, 0));
    }

    private static String name(RecyclerView results) {
        // measure(0, 0) passes UNSPECIFIED specs, and the layout gives the list bounds so position
        // 0 is bound before its text is read.
        results.measure(0, 0);
        results.layout(0, 0, 480, 1000);
        return ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvMainText)).getText().toString();
    }

    @Test
    public void openBillTakesFeeQuantityWithinStockBilledFlagBarCodeAndCopies() {
        Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, null,
                "Paracetamol 500mg:101:4", "Amoxicillin 250mg:102:6", "Unknown drops:999:1");
        BillingActivity activity = openBilling();
        // stock arrives from the inventory stand-in: 40, 5 and not available
        Stand.waitUntil(() -> row(activity, 3).getAvailableQty() == 5 && row(activity, 4).getAvailableQty() == 0);
        assertEquals(40f, row(activity, 2).getAvailableQty(), 0);
        EditText fee = (EditText) detailRow(activity, 0).findViewById(R.id.et_consultation_total);
        // The fee field starts empty, so the bill is not valid and the toast asks for the fee;
        // after 250 is typed, the fragment reads it back as 250.
        assertEquals("", fee.getText().toString());
        assertFalse(BillingQueueTest.detail(activity).isValid());
        assertEquals("Please enter the consultation fee", ShadowToast.getTextOfLatestToast());
        fee.setText("250");
        assertEquals(250f, BillingQueueTest.detail(activity).getConsultationFees(), 0);

        // Amoxicillin was prescribed 6 but only 5 are in stock
        EditText amoxicillinQty = (EditText) detailRow(activity, 3).findViewById(R.id.et_medicine_quantity);
        // The quantity field is capped at the 5 in stock rather than the 6 prescribed.
        assertEquals("5", amoxicillinQty.getText().toString());
        // Typing 9, above the stock of 5, is refused with a toast and the model keeps 5; typing 3
        // is within stock and is taken.
        amoxicillinQty.setText("9");
        assertEquals("selected quantity is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(5f, row(activity, 3).getQuantity(), 0);
        amoxicillinQty.setText("3");
        assertEquals(3f, row(activity, 3).getQuantity(), 0);
        CardView unknown = (CardView) detailRow(activity, 4);
        // A row with no stock is tinted light red, and its quantity shows 0.
        assertEquals(activity.getResources().getColor(R.color.light_red), unknown.getCardBackgroundColor().getDefaultColor());
        assertEquals("0", ((EditText) unknown.findViewById(R.id.et_medicine_quantity)).getText().toString());

        CheckBox billed = (CheckBox) detailRow(activity, 4).findViewById(R.id.checkbox_billing);
        // Clicking the billed checkbox on the row with no stock leaves the item unbilled.
        billed.performClick();
        assertFalse(row(activity, 4).isItemBilled());

        // a bar code of another item is refused, the row's own is kept and stored
        EditText barCode = (EditText) detailRow(activity, 2).findViewById(R.id.et_medicine_barcode_id);
        barCode.setText("AM0100102");
        assertEquals("Item id mismatch, please scan correct item for billing", ShadowToast.getTextOfLatestToast());
        assertEquals("", row(activity, 2).getBarCode());
        barCode.setText("PA0200101");
        // The accepted bar code sets the row's batch id, and both values are written to the
        // medicine-in-bills row for medicine 101.
        assertEquals("PA02", row(activity, 2).getBatchId());
        Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(PharmacyContract.MedicineInBillsEntry.CONTENT_URI,
                new String[]{"batch_id", "med_bar_code"}, "medicine_id = '101'", null, null);
        stored.moveToFirst();
        assertEquals("PA02", stored.getString(0));
        assertEquals("PA0200101", stored.getString(1));
        stored.close();
        // The bill is still invalid because the Amoxicillin row has no bar code yet, and the toast
        // names that item.
        assertFalse(BillingQueueTest.detail(activity).isValid());
        assertEquals("Please scan the bar code of Amoxicillin 250mg", ShadowToast.getTextOfLatestToast());

        // long press copies the row right below it
        detailRow(activity, 2).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Five rows become six, with the copy of Paracetamol inserted at position 3, just below
        // the original at position 2.
        assertEquals(6, BillingQueueTest.detail(activity).getBillDataArrayList().size());
        assertEquals("Paracetamol 500mg", row(activity, 3).getName());
    }

    @Test
    public void billedBillShowsReadOnlyRowsAndTheRoundedTotalWithFee() {
        // The bill is marked billed by updating its row directly, in the shape a completed bill is
        // stored.
        long billId = Stand.storeBill("Anita Sharma", "AN-1", "9811111111", 1, 200f, "Paracetamol 500mg:101:4");
        ContentValues billed = new ContentValues();
        billed.put("bill_created", 1);
        billed.put("amount_paid", 149.6f);
        billed.put("global_bill_id", "INV-0009");
        RuntimeEnvironment.getApplication().getContentResolver().update(PharmacyContract.BillsEntry.CONTENT_URI, billed,
                "_id = ?", new String[]{String.valueOf(billId)});
        ContentValues line = new ContentValues();
        line.put("gloabal_bill_id", "INV-0009");
        line.put("batch_id", "PA01");
        line.put("med_bar_code", "PA0100101");
        line.put("med_amount", "80.0");
        // No selection is passed, so every medicine-in-bills row is updated; this bill owns the
        // only one.
        RuntimeEnvironment.getApplication().getContentResolver().update(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, line, null, null);

        BillingActivity activity = openBilling();
        assertTrue(BillingQueueTest.detail(activity).isBilled());
        // A billed bill shows its consultation fee as read-only.
        assertFalse(detailRow(activity, 0).findViewById(R.id.et_consultation_total).isEnabled());
        View item = detailRow(activity, 2);
        assertEquals("Paracetamol 500mg", ((TextView) item.findViewById(R.id.tv_item_name)).getText().toString());
        // The item row shows the stored bar code and amount in place of editable fields.
        assertEquals("PA0100101", ((TextView) item.findViewById(R.id.tv_item_id)).getText().toString());
        assertEquals("80.0", ((TextView) item.findViewById(R.id.tv_total_price)).getText().toString());
        // The expected text pairs 350.0 with -0.4, matching 149.6 paid plus the 200 fee, which is
        // 349.6, rounded to the whole rupee.
        assertEquals("₹ 350.0\n(-0.4)", ((TextView) detailRow(activity, 3).findViewById(R.id.tv_total_amount)).getText().toString());
    }
}
