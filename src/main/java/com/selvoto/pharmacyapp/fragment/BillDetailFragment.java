/*
 * Turns one bill's stored rows into the list a DetailBillRecyclerAdapter shows, and keeps that
 * list and the stored rows in step with edits. setIds picks the bill and runs loadBill, which
 * reads the bills/# join once and builds the fee row, a header, the item rows and, once billed, a
 * total; for an open bill it asks the inventory server for unknown medicine stock, stores the
 * answer and reloads. The holding activity, which must implement OnBillItemClickListener, receives
 * scan requests and bar codes from the adapter and calls back with scanned items, bar codes and
 * extra batches. The getters expose the rows, items, totals and patient of the last load.
 */
package com.selvoto.pharmacyapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvoto.pharmacyapp.BillCreationResponse;
import com.selvoto.pharmacyapp.ItemAvailabilityResponse;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.adapter.DetailBillRecyclerAdapter;
import com.selvoto.pharmacyapp.custom.VolleySingleton;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.BillData;
import com.selvoto.pharmacyapp.data.dto.BillItem;
import com.selvoto.pharmacyapp.data.dto.Patient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the selected bill: its fee, its medicines and vaccines while it is open, and the billed
 * rows with their total once the inventory server has billed it.
 */
public class BillDetailFragment extends Fragment implements DetailBillRecyclerAdapter.OnFragmentInteractionListener {

    public static final String LOG_TAG = BillDetailFragment.class.getSimpleName();
    /**
     * Read by position in loadBill. The bills/# join repeats the bill columns for each medicine and
     * vaccine pair, so each medicine and vaccine row is taken once, by its _id.
     */
    private static final String[] BILL_DETAIL_COLUMNS = {"consultation_fee", "bill_created", "amount_paid",
            "global_bill_id", "bill_date", "total_cgst", "total_sgst", "total_discount", "doc_id",
            "patient._id", "patient_name", "pat_username", "patient_sex", "patient_age", "patient_age_type",
            "patient_phone", "dob", "patient_email",
            "medicine_bills_entry._id", "medicine_id", "medicine_name", "med_quantity", "batch_id", "med_bar_code",
            "med_item_billed", "med_avail_qty", "med_price", "med_mrp", "med_amount", "med_discount",
            "gloabal_bill_id", "med_item_gross", "med_exp", "med_mnf", "med_center_gst", "med_state_gst",
            "vaccine_bills_entry._id", "vacc_id", "vaccine_name", "vacc_quantity", "vac_batch_id", "vac_bar_code",
            "vacc_item_billed", "vacc_price", "vac_mrp", "vac_amount", "vacc_discount",
            "vac_gloabal_bill_id", "vacc_item_gross", "vac_exp", "vac_mnf", "vac_center_gst", "vac_state_gst"};
    /**
     * Index of medicine_bills_entry._id in BILL_DETAIL_COLUMNS; the medicine columns take the 18
     * places from here to 35, and readItem reads them at offsets from it.
     */
    private static final int COL_MEDICINE = 18;
    /**
     * Index of vaccine_bills_entry._id; the vaccine columns fill 36 to 52, one fewer than the
     * medicine ones because vaccines have no stock column.
     */
    private static final int COL_VACCINE = 36;

    /**
     * The adapter is given this same list, so it is cleared and refilled in place, never replaced.
     */
    private final ArrayList<BillData> mBillDataList = new ArrayList<>();
    /**
     * Filled by readItem with every item that carries a global bill id; getBillDataAfterBilled
     * hands out a copy.
     */
    private final ArrayList<BillCreationResponse.LineitemsBean> mBilledLines = new ArrayList<>();
    private DetailBillRecyclerAdapter mAdapter;
    private View mServiceFlag;
    private OnBillItemClickListener mListener;
    /**
     * -1 until setIds; loadBill adds rows only when mBillId is above 0.
     */
    private int mProfileId = -1, mDoctorId = -1, mBillId = -1;
    /**
     * Taken from bill_created on the first cursor row; a query that returns no rows leaves the
     * value of the previous load.
     */
    private boolean mBilled;
    private Patient mPatient;
    /**
     * Starts empty so its getters can be called before any load; loadBill replaces it with the
     * first row's bill-level values.
     */
    private BillData mBillDetail = new BillData();

    public static BillDetailFragment newInstance() {
        return new BillDetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bill_detail, container, false);
        mServiceFlag = rootView.findViewById(R.id.service_flag);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new DetailBillRecyclerAdapter(getActivity(), mBillDataList, this);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity overload below covers platforms that call only that one; where both run,
        // each sets the same listener.
        if (context instanceof OnBillItemClickListener) {
            mListener = (OnBillItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBillItemClickListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBillItemClickListener) {
            mListener = (OnBillItemClickListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnBillItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setServiceFlagVisibility(boolean visible) {
        if (mServiceFlag != null) {
            mServiceFlag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every call reloads, even for the bill already shown, so it also serves as a refresh.
     */
    public void setIds(int profileId, int regId, int doctorId, int billId) {
        mProfileId = profileId;
        mDoctorId = doctorId;
        mBillId = billId;
        loadBill();
    }

    /**
     * Rebuilds the rows from the bill's stored state, then asks the inventory server for the
     * stock of medicines whose stock is not known yet.
     */
    private void loadBill() {
        // Both lists are cleared first, because the adapter shares mBillDataList and readItem
        // refills mBilledLines while the cursor is read.
        mBillDataList.clear();
        mBilledLines.clear();
        // A null cursor is handled by the loop condition and the close check below, and leaves
        // only the fee and header rows.
        Cursor cursor = getActivity().getContentResolver().query(PharmacyContract.BillsEntry.buildBillUriWithBillId(mBillId),
                BILL_DETAIL_COLUMNS, null, null, null);
        // The join repeats each item once per pair, so these sets keep one row per _id; for
        // example, 2 medicines and 3 vaccines give 6 joined rows, and each medicine _id appears 3
        // times but is read once.
        Set<Integer> medicineIds = new HashSet<>();
        Set<Integer> vaccineIds = new HashSet<>();
        ArrayList<BillData> items = new ArrayList<>();
        // Item ids of medicines whose stored stock is negative, meaning it has not been checked
        // yet.
        ArrayList<String> unknownStock = new ArrayList<>();
        // The fee row always comes first in the list; getConsultationFees reads it from position
        // 0.
        BillData fee = new BillData();
        fee.setViewType(DetailBillRecyclerAdapter.CONSULTATION_HEADER);
        while (cursor != null && cursor.moveToNext()) {
            // Bill and patient columns repeat on every joined row, so only the first row is read
            // for them.
            if (cursor.isFirst()) {
                // Only a stored 1 marks the bill as billed; any other value leaves it open.
                mBilled = cursor.getInt(1) == 1;
                // A NULL fee becomes -1, which isValid reports as a fee that has not been entered.
                fee.setPrice(cursor.isNull(0) ? -1 : cursor.getFloat(0));
                fee.setBillCreated(mBilled);
                mBillDetail = new BillData();
                mBillDetail.setTotalAmount(cursor.getString(2));
                mBillDetail.setGlobalBillId(cursor.getString(3));
                mBillDetail.setBillDate(cursor.getString(4));
                mBillDetail.setTotalcGST(cursor.getFloat(5));
                mBillDetail.setTotalsGST(cursor.getFloat(6));
                // A NULL discount is stored as the string "0".
                mBillDetail.setTotalDiscount(cursor.isNull(7) ? "0" : cursor.getString(7));
                mBillDetail.setDocId(cursor.getString(8));
                mPatient = new Patient(cursor.getString(10), cursor.getString(11), cursor.getString(12),
                        cursor.getFloat(13), cursor.getString(14), cursor.getString(15), null, cursor.getInt(9), 0, null);
                mPatient.setDob(cursor.getString(16));
                mPatient.setPatientEmail(cursor.getString(17));
            }
            // A NULL _id means this joined row carries no medicine; add returns false for an _id
            // already read.
            if (!cursor.isNull(COL_MEDICINE) && medicineIds.add(cursor.getInt(COL_MEDICINE))) {
                BillData medicine = readItem(cursor, COL_MEDICINE, DetailBillRecyclerAdapter.MEDICINE);
                // COL_MEDICINE + 7 is med_avail_qty.
                float availableQty = cursor.getFloat(COL_MEDICINE + 7);
                // Only a stock of exactly 0 marks the medicine unavailable; an unchecked stock of
                // -1 still counts as available.
                medicine.setAvailableOnline(availableQty != 0);
                // While the stock is not known, the prescribed quantity is the limit; a known stock
                // also caps the quantity shown.
                medicine.setAvailableQty(availableQty < 0 ? medicine.getQuantity() : availableQty);
                // For example, 10 prescribed with a stock of 4 shows 4 of 4 available, while an
                // unchecked stock of -1 shows 10 of 10.
                medicine.setQuantity(Math.min(medicine.getQuantity(), medicine.getAvailableQty()));
                // Medicines without an item id are never sent for a stock check.
                if (availableQty < 0 && medicine.getItemId() != null) {
                    unknownStock.add(medicine.getItemId());
                }
                items.add(medicine);
            }
            if (!cursor.isNull(COL_VACCINE) && vaccineIds.add(cursor.getInt(COL_VACCINE))) {
                BillData vaccine = readItem(cursor, COL_VACCINE, DetailBillRecyclerAdapter.VACCINATION);
                // A vaccine counts as available when it has an item id other than "-1".
                vaccine.setAvailableOnline(vaccine.getItemId() != null && !vaccine.getItemId().equals("-1"));
                // With no stock column for vaccines, the prescribed quantity is their limit.
                vaccine.setAvailableQty(vaccine.getQuantity());
                items.add(vaccine);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no bill chosen the list stays empty, so getConsultationFees returns -1.
        if (mBillId > 0) {
            mBillDataList.add(fee);
            // A billed bill shows only the items marked billed, as display-only rows, followed by
            // a total taken from amount_paid.
            if (mBilled) {
                BillData header = new BillData();
                header.setViewType(DetailBillRecyclerAdapter.BILL_HEADER_AFTER_BILL);
                mBillDataList.add(header);
                for (BillData item : items) {
                    if (item.isItemBilled()) {
                        item.setViewType(DetailBillRecyclerAdapter.DISPLAY_ONLY);
                        mBillDataList.add(item);
                    }
                }
                BillData total = new BillData();
                total.setViewType(DetailBillRecyclerAdapter.BILL_TOTAL_AMOUNT);
                total.setTotalAmount(mBillDetail.getTotalAmount());
                mBillDataList.add(total);
            } else {
                // An open bill shows every item as an editable row, in the order each _id first
                // appeared in the cursor.
                BillData header = new BillData();
                header.setViewType(DetailBillRecyclerAdapter.BILL_HEADER);
                mBillDataList.add(header);
                mBillDataList.addAll(items);
            }
        }
        // mAdapter is null until onCreateView has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // checkStock writes each asked item's summed count over its negative stock, so the reload
        // it starts does not ask again for that item unless the sum is itself negative.
        if (!mBilled && !unknownStock.isEmpty()) {
            checkStock(unknownStock);
        }
    }

    /**
     * Reads one medicine or vaccine; both tables' columns follow the same order from first on.
     */
    private BillData readItem(Cursor cursor, int first, int type) {
        BillData item = new BillData();
        item.setViewType(type);
        item.setItemType(type);
        item.setLocalId(cursor.getInt(first));
        item.setItemId(cursor.getString(first + 1));
        item.setName(cursor.getString(first + 2));
        item.setQuantity(cursor.getFloat(first + 3));
        item.setBatchId(cursor.getString(first + 4));
        item.setBarCode(cursor.getString(first + 5));
        item.setItemBilled(cursor.getInt(first + 6) == 1);
        // From position 7 on, the medicine columns sit one place further because of med_avail_qty;
        // the price is read at 18 + 7 + 1 = 26 (med_price) for medicines and at 36 + 7 = 43
        // (vacc_price) for vaccines.
        int offset = type == DetailBillRecyclerAdapter.MEDICINE ? 1 : 0;
        item.setPrice(cursor.getFloat(first + 7 + offset));
        // The net rate is the same price column, read as a string.
        item.setNetRate(cursor.getString(first + 7 + offset));
        item.setMrp(cursor.getString(first + 8 + offset));
        item.setItemNetAmt(cursor.getString(first + 9 + offset));
        item.setDiscountMedicine(cursor.getFloat(first + 10 + offset));
        item.setGlobalBillId(cursor.getString(first + 11 + offset));
        // A line with a global bill id has been billed by the server, so its stored values are
        // kept for the invoice.
        if (item.getGlobalBillId() != null) {
            // The arguments are, in order: item id, name, batch, exp, mnf, mrp, quantity,
            // discount, item gross, centre and state GST, price and amount; the quantity is cut to
            // an int, so 2.5 becomes 2.
            mBilledLines.add(new BillCreationResponse.LineitemsBean(item.getItemId(), item.getName(),
                    item.getBatchId(), cursor.getString(first + 13 + offset), cursor.getString(first + 14 + offset),
                    cursor.getDouble(first + 8 + offset), (int) item.getQuantity(), item.getDiscountMedicine(),
                    cursor.getFloat(first + 12 + offset), cursor.getFloat(first + 15 + offset),
                    cursor.getFloat(first + 16 + offset), cursor.getFloat(first + 7 + offset),
                    cursor.getDouble(first + 9 + offset)));
        }
        return item;
    }

    /**
     * Asks checkItems for as much as it has of these medicines (no batch) and stores each one's
     * stock, summed over its batches; an item the server does not have gets 0.
     */
    private void checkStock(final List<String> itemIds) {
        // The doctor discount from the default preferences, "0" when unset, is sent with every
        // check.
        String discount = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bill_discount_settings", "0");
        // patientId is the username from the patient read by the last load.
        Uri.Builder builder = Uri.parse("https://invoices.example/patient_bills/checkItems").buildUpon()
                .appendQueryParameter("doctorId", String.valueOf(mDoctorId))
                .appendQueryParameter("patientId", mPatient.getUsername())
                .appendQueryParameter("doctorDiscount", discount);
        // Each id adds three items[][] parameters, so two ids give six.
        for (String itemId : itemIds) {
            builder.appendQueryParameter("items[][itemid]", itemId)
                    .appendQueryParameter("items[][itemCount]", String.valueOf(Integer.MAX_VALUE))
                    .appendQueryParameter("items[][batchid]", "");
        }
        // The bill id is captured so an answer that arrives after another bill is chosen still
        // updates the bill it was asked for.
        final int billId = mBillId;
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ItemAvailabilityResponse availability;
                        try {
                            // Volley delivers the answer on the main thread; text that cannot be
                            // parsed is logged, and nothing is stored.
                            availability = new Gson().fromJson(response, ItemAvailabilityResponse.class);
                        } catch (JsonSyntaxException e) {
                            Log.d(LOG_TAG, "stock answer is not valid: " + response);
                            return;
                        }
                        // A fragment detached before the answer has no activity, and then nothing
                        // is stored.
                        if (availability == null || availability.getLineitems() == null || getActivity() == null) {
                            return;
                        }
                        for (String itemId : itemIds) {
                            int stock = 0;
                            for (ItemAvailabilityResponse.LineitemsBean line : availability.getLineitems()) {
                                // Counts are summed over every line for the id, excluding lines
                                // named "Item not available"; for example, batches of 3 and 5 give
                                // 8, and an id with no line gives 0.
                                if (itemId.equals(line.getItemid()) && !line.getItemName().equals("Item not available")) {
                                    stock += line.getItemCount();
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put("med_avail_qty", stock);
                            getActivity().getContentResolver().update(PharmacyContract.MedicineInBillsEntry.CONTENT_URI,
                                    values, "bill_id = ? AND medicine_id = ?", new String[]{String.valueOf(billId), itemId});
                        }
                        // The list is reloaded only if the same bill is still shown.
                        if (billId == mBillId) {
                            loadBill();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing is stored, so those stocks stay negative and the next load of
                // this bill asks again.
                Utility.getVolleyErrorResponse(error, getActivity(), null);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    public int getBillId() {
        return mBillId;
    }

    public boolean isBilled() {
        return mBilled;
    }

    public int getDoctorId() {
        return mDoctorId;
    }

    public int getPatientId() {
        return mProfileId;
    }

    public Patient getPatient() {
        return mPatient;
    }

    /**
     * Position 0 holds the fee row whenever the list is not empty, because loadBill adds it first.
     */
    public float getConsultationFees() {
        return mBillDataList.isEmpty() ? -1 : mBillDataList.get(0).getPrice();
    }

    public ArrayList<BillData> getBillDataArrayList() {
        return mBillDataList;
    }

    /**
     * Only three fields are copied into a new object, so callers that change it leave mBillDetail
     * as it is.
     */
    public BillData getBillDetail() {
        BillData billDetail = new BillData();
        billDetail.setDocId(mBillDetail.getDocId());
        billDetail.setGlobalBillId(mBillDetail.getGlobalBillId());
        billDetail.setBillDate(mBillDetail.getBillDate());
        return billDetail;
    }

    /**
     * The stored totals and billed rows of a billed bill, in the form the invoice takes from
     * generateBill's answer.
     */
    public ArrayList<BillData> getBillDataAfterBilled() {
        ArrayList<BillData> billDataList = new ArrayList<>();
        BillData billData = getBillDetail();
        // The result is a single-element list whose one entry is marked DETAILS.
        billData.setItemType(DetailBillRecyclerAdapter.DETAILS);
        billData.setTotalcGST(mBillDetail.getTotalcGST());
        billData.setTotalsGST(mBillDetail.getTotalsGST());
        billData.setTotalDiscount(mBillDetail.getTotalDiscount());
        billData.setTotalAmount(mBillDetail.getTotalAmount());
        // A missing fee of -1 is sent as 0.
        billData.setConsultationFees(Math.max(getConsultationFees(), 0));
        billData.setPatientId(mPatient.getUsername());
        // A copy, so the clear at the start of the next loadBill does not empty a list already
        // handed out.
        billData.setLineitemsBean(new ArrayList<>(mBilledLines));
        billDataList.add(billData);
        return billDataList;
    }

    /**
     * Only editable rows marked billed are included, so for a billed bill, whose rows are all
     * DISPLAY_ONLY, the result is empty; each count is cut to an int.
     */
    public ArrayList<BillItem> getBillItems() {
        ArrayList<BillItem> billItems = new ArrayList<>();
        for (BillData billData : mBillDataList) {
            if (isItemRow(billData) && billData.isItemBilled()) {
                BillItem billItem = new BillItem();
                billItem.setItemId(billData.getItemId());
                billItem.setBatchId(billData.getBatchId());
                billItem.setName(billData.getName());
                billItem.setItemCount((int) billData.getQuantity());
                billItems.add(billItem);
            }
        }
        return billItems;
    }

    /**
     * Stops at the first problem, the fee before any bar code, so only one message is shown at a
     * time.
     */
    public boolean isValid() {
        if (getConsultationFees() == -1) {
            Toast.makeText(getActivity(), "Please enter the consultation fee", Toast.LENGTH_SHORT).show();
            return false;
        }
        for (BillData billData : mBillDataList) {
            if (isItemRow(billData) && billData.isItemBilled()
                    && (billData.getBarCode() == null || billData.getBarCode().isEmpty())) {
                Toast.makeText(getActivity(), "Please scan the bar code of " + billData.getName(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Headers, the fee row, the total and display-only rows are not item rows.
     */
    private boolean isItemRow(BillData billData) {
        return billData.getViewType() == DetailBillRecyclerAdapter.MEDICINE
                || billData.getViewType() == DetailBillRecyclerAdapter.VACCINATION;
    }

    /**
     * The row with this local id gets the scanned item, batch and bar code, and so does its
     * medicine (vacId 1) or vaccine (vacId 7) table row.
     */
    public void updateBillItem(String itemId, String batchId, String barCode, int localId, int vacId) {
        // The row must match both local id and view type and have no bar code yet or the same one,
        // so a row already scanned with a different code is left as it is; the first match wins.
        for (BillData billData : mBillDataList) {
            if (billData.getLocalId() == localId && billData.getViewType() == vacId
                    && (billData.getBarCode() == null || billData.getBarCode().isEmpty() || billData.getBarCode().equals(barCode))) {
                billData.setItemId(itemId);
                billData.setBatchId(batchId);
                billData.setBarCode(barCode);
                break;
            }
        }
        // The table row is updated even when no list row matched above.
        ContentValues values = new ContentValues();
        // Any other value is written to the medicine table.
        if (vacId == DetailBillRecyclerAdapter.VACCINATION) {
            values.put("vacc_id", itemId);
            values.put("vac_batch_id", batchId);
            values.put("vac_bar_code", barCode);
            getActivity().getContentResolver().update(PharmacyContract.VaccineInBillsEntry.CONTENT_URI, values,
                    "_id = ?", new String[]{String.valueOf(localId)});
        } else {
            values.put("medicine_id", itemId);
            values.put("batch_id", batchId);
            values.put("med_bar_code", barCode);
            getActivity().getContentResolver().update(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, values,
                    "_id = ?", new String[]{String.valueOf(localId)});
        }
    }

    public void updateBarCode(int position, String barCode) {
        // A position outside the list is ignored.
        if (position >= 0 && position < mBillDataList.size()) {
            mBillDataList.get(position).setBarCode(barCode);
            mAdapter.notifyItemChanged(position);
        }
    }

    public boolean checkIfCorrectItemIsScanned(int localId, String itemId) {
        for (BillData billData : mBillDataList) {
            // itemId must not be null, since equals is called on it.
            if (isItemRow(billData) && billData.getLocalId() == localId && itemId.equals(billData.getItemId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item of another batch offered by the availability check becomes a billable medicine
     * row of this bill, added to the rows shown so that what was typed or ticked on them stays.
     */
    public void addNewItem(BillItem billItem) {
        String itemId = billItem.getItemId();
        // Ids of one to five digits are padded to five, so "42" becomes "00042"; longer or
        // non-digit ids are kept, and the bar code is the batch id followed by this value, so
        // batch "B7" gives "B700042".
        String paddedId = itemId.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(itemId)) : itemId;
        ContentValues values = new ContentValues();
        values.put("medicine_id", itemId);
        values.put("medicine_name", billItem.getName());
        values.put("batch_id", billItem.getBatchId());
        values.put("med_bar_code", billItem.getBatchId() + paddedId);
        // Both quantity and stock take the available count, and the row is stored already marked
        // as billed.
        values.put("med_quantity", billItem.getAvailableCount());
        values.put("med_avail_qty", billItem.getAvailableCount());
        values.put("med_price", billItem.getNetRate());
        values.put("med_item_billed", 1);
        values.put("bill_id", mBillId);
        // The insert returns the new row's URI, and its id becomes the row's local id for later
        // scans and updates.
        Uri uri = getActivity().getContentResolver().insert(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, values);
        BillData medicine = new BillData();
        medicine.setViewType(DetailBillRecyclerAdapter.MEDICINE);
        medicine.setItemType(DetailBillRecyclerAdapter.MEDICINE);
        medicine.setLocalId((int) ContentUris.parseId(uri));
        medicine.setItemId(itemId);
        medicine.setName(billItem.getName());
        medicine.setBatchId(billItem.getBatchId());
        medicine.setBarCode(values.getAsString("med_bar_code"));
        medicine.setItemBilled(true);
        medicine.setPrice(billItem.getNetRate());
        medicine.setQuantity(billItem.getAvailableCount());
        medicine.setAvailableQty(billItem.getAvailableCount());
        medicine.setAvailableOnline(billItem.getAvailableCount() != 0);
        mBillDataList.add(medicine);
        // Only the new last row is redrawn.
        mAdapter.notifyItemInserted(mBillDataList.size() - 1);
    }

    @Override
    public void onConsultationEdit() {
    }

    @Override
    public void onBarCodeSet(String itemId, String batchId, String barcode, int localId, int viewType) {
        // Calls from the adapter after onDetach are dropped, because the listener is then null.
        if (mListener != null) {
            mListener.onBarCodeSet(itemId, batchId, barcode, localId, viewType);
        }
    }

    @Override
    public void onItemClickForScan(int localId, int viewType, int adapterPosition) {
        if (mListener != null) {
            mListener.onItemClickScan(localId, viewType, adapterPosition);
        }
    }

    @Override
    public void onMedicineItemClicked() {
    }

    /**
     * Implemented by the activity that holds this fragment.
     */
    public interface OnBillItemClickListener {
        void onItemClickScan(int localId, int itemType, int position);

        void onBarCodeSet(String itemId, String batchId, String barCode, int localId, int vacId);

        void onNewBillsInserted();
    }
}
