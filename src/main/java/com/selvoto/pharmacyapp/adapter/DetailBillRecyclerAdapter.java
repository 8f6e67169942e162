/*
 * Renders a bill as a mixed list of BillData rows, where each row's stored view type picks both
 * the layout that is inflated and how that layout is filled. Medicine and vaccine rows can be
 * edited. Their quantity field, billed checkbox and bar-code field write straight back into the
 * shared row objects. A bar code whose embedded item id matches the row is reported to the
 * OnFragmentInteractionListener together with the row's local id. The consultation row edits the
 * fee, and the total row adds that fee to its own stored amount before rounding. Long-pressing an
 * item row can insert a cloned copy of it just below.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.data.dto.BillData;

import java.util.ArrayList;

/**
 * Keeps no totals of its own: every figure it shows is read from mDataList at bind time, so values
 * written by the watchers appear on the next bind of a row.
 */
public class DetailBillRecyclerAdapter extends RecyclerView.Adapter
{
    public static final String LOG_TAG = "DetailBillRecyclerAdapter";
    /**
     * View-type codes. Each BillData carries one of these, and it selects both the layout in
     * onCreateViewHolder and the branch in onBindViewHolder.
     */
    public static final int DIVIDER = 2;
    public static final int MEDICINE = 1;
    public static final int MEDICINE_SELECTED = 4;
    public static final int DISCOUNT_TYPE_MED=100;
    public static final int DISCOUNT_TYPE_VACC=200;
    public static final int CONSULTATION_HEADER = 3;
    public static final int DOCTOR = 0;
    public static final int HEADER = 5;
    public static final int BILL_HEADER = 6;
    public static final int VACCINATION = 7;
    public static final int DISPLAY_ONLY = 8;
    public static final int DISCOUNT = 9;
    public static final int DISCOUNT_DISPLAY = 10;
    public static final int DETAILS = 11;
    public static final int PATIENT = 12;
    public static final int BILL_HEADER_AFTER_BILL = 13;
    public static final int BILL_TOTAL_AMOUNT=14;

    /**
     * The caller's own list, assigned without copying, so checkbox, quantity, fee and bar-code
     * edits made here change the caller's row objects, and cloned rows are added to that same
     * list.
     */
    ArrayList<BillData> mDataList;
    /**
     * Receives scan-button taps and matched bar codes from medicine and vaccine rows.
     */
    OnFragmentInteractionListener mListener;
    /**
     * Used for colours, typefaces, toasts and dialogs. onCreateViewHolder overwrites it with the
     * parent's context.
     */
    private Context mContext;

    /**
     * Leaves the list, the listener and the context all null.
     */
    public DetailBillRecyclerAdapter() {
    }

    /**
     * The list and listener are kept by reference. The context is replaced as soon as the first
     * holder is created.
     */
    public DetailBillRecyclerAdapter(Context context,
                                     ArrayList<BillData> aDataList,
                                      OnFragmentInteractionListener aListener)
    {
        mContext = context;
        mDataList = aDataList;
        mListener = aListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Log.d(LOG_TAG,"inside onBindHolder: ");
        // Branches on the row's own view type, which is the same value getItemViewType returned,
        // so each cast below matches the holder created for that type.
        switch (mDataList.get(position).getViewType())
        {
            case MEDICINE:

                Log.d(LOG_TAG,"inside onBindHolder: Medicine");
                MedicineViewHolder viewHolder = (MedicineViewHolder) holder;
                viewHolder.tvMedicineName.setText(mDataList.get(position).getName());
                float price = mDataList.get(position).getPrice();
                float quantity = mDataList.get(position).getQuantity();
                // A row with stock shows its chosen quantity, or 1 when none is chosen yet. A row
                // with no stock shows 0. For example, availableQty 5 with quantity 0 shows "1",
                // and quantity 3 shows "3".
                if (mDataList.get(position).getAvailableQty() != 0)
                {
                    int selectedQty = (int) mDataList.get(position).getQuantity();
                    // setText also fires the quantity watcher attached in MedicineViewHolder, so
                    // the shown value passes through that watcher's stock check as well.
                    viewHolder.etMedicineQuantity.setText((selectedQty == 0) ? "1" : String.valueOf((int) mDataList.get(position).getQuantity()));
                } else {
                    viewHolder.etMedicineQuantity.setText("0");
                }

                // Recycled views keep their old checkbox state, so it is set from the row on every
                // bind.
                if (mDataList.get(position).isItemBilled())
                {
                    viewHolder.checkBoxBilling.setChecked(true);
                } else {
                    viewHolder.checkBoxBilling.setChecked(false);
                }
                Log.d(LOG_TAG,"medicine item id adapter"+mDataList.get(position).getItemId());
                Log.d(LOG_TAG, "item bar code: " + mDataList.get(position).getBarCode());
                // An absent or empty bar code shows as "NA". This text also fires the bar-code
                // watcher, which clears the stored bar code because "NA" is not a 9-character
                // code.
                if(mDataList.get(position).getBarCode()!=null&&!(mDataList.get(position).getBarCode()).equals("")){
                    viewHolder.etMedicineBarCode.setText(String.valueOf(mDataList.get(position).getBarCode()));
                }else{
                    viewHolder.etMedicineBarCode.setText("NA");
                }
                // Rows not available online get a light red card. All other rows are reset to
                // transparent, so a recycled red card does not carry over.
                if(!(mDataList.get(position).isAvailableOnline()))
                {
                    viewHolder.medItemCardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.light_red));
                }else{
                    viewHolder.medItemCardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.transparent));
                }
                break;
            case VACCINATION:

                VaccineViewHolder vaccineViewHolder = (VaccineViewHolder) holder;
                vaccineViewHolder.tvVaccineName.setText(mDataList.get(position).getName());
                float vacPrice = mDataList.get(position).getPrice();
                float vacQuantity = mDataList.get(position).getQuantity();
                // The float quantity is truncated to an int for display, so 2.7 shows as "2".
                vaccineViewHolder.etVaccineQuantity.setText(String.valueOf((int)mDataList.get(position).getQuantity()));
                if (mDataList.get(position).isItemBilled())
                {
                    vaccineViewHolder.checkBoxBilling.setChecked(true);
                } else {
                    vaccineViewHolder.checkBoxBilling.setChecked(false);
                }
                // Only null is replaced by "NA" here. An empty bar code stays empty, unlike the
                // medicine branch.
                if(mDataList.get(position).getBarCode()!=null){
                    vaccineViewHolder.etVaccineItemBarCode.setText(String.valueOf(mDataList.get(position).getBarCode()));
                }else{
                    vaccineViewHolder.etVaccineItemBarCode.setText("NA");
                }
                // Vaccine rows not available online are shaded gray rather than light red.
                if(!((mDataList.get(position).isAvailableOnline())))
                {
                    vaccineViewHolder.vacItemCardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.gray));
                }else{
                    vaccineViewHolder.vacItemCardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.transparent));
                }
                break;
            // Bill header rows show only their inflated layout, and no row data is bound into
            // them.
            case BILL_HEADER:
                break;
            case CONSULTATION_HEADER:
                float doctorsFee = mDataList.get(position).getPrice();
                Log.d(LOG_TAG,"consultation fee: "+doctorsFee);
                // A fee of -1 marks an unset fee and shows an empty field. Any other value, 0
                // included, is shown as a number.
                if(doctorsFee!=-1){
                    ((ConsultationHeaderViewHolder) holder).mFees.setText(String.valueOf(doctorsFee));
                } else{
                    ((ConsultationHeaderViewHolder) holder).mFees.setText("");
                }
                // Once the bill is created the fee field is disabled, so its watcher can no longer
                // change the stored price from user input.
                if(mDataList.get(position).isBillCreated()){
                    ((ConsultationHeaderViewHolder) holder).mFees.setEnabled(false);
                }else{
                    ((ConsultationHeaderViewHolder) holder).mFees.setEnabled(true);
                }
                ((ConsultationHeaderViewHolder) holder).mHeader.setText("Consultation Fee");
                break;
            case DOCTOR:
                break;
            case DIVIDER:
                break;
            case HEADER:
                // Section headers show the row's name in the semi-bold Proxima Nova face from
                // Utility.
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mHeader.setText(mDataList.get(position).getName());
                headerViewHolder.mHeader.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.SEMI_BOLD));
                break;
            // Read-only rows for items already on a bill. Each missing field shows "NA" instead of
            // being left blank.
            case DISPLAY_ONLY:
                DisplayItemViewHolder displayItemViewHolder=(DisplayItemViewHolder) holder;
                displayItemViewHolder.tvName.setText(mDataList.get(position).getName());
                displayItemViewHolder.tvQuantity.setText(String.valueOf(mDataList.get(position).getQuantity()));
                if(mDataList.get(position).getBarCode()!=null){
                    displayItemViewHolder.tvBarcode.setText(String.valueOf(mDataList.get(position).getBarCode()));
                }else{
                    displayItemViewHolder.tvBarcode.setText("NA");
                }
                if(mDataList.get(position).getNetRate()!=null){
                    displayItemViewHolder.tvNetRate.setText(String.valueOf(mDataList.get(position).getNetRate()));
                }else{
                    displayItemViewHolder.tvNetRate.setText("NA");
                }
                if(mDataList.get(position).getMrp()!=null){
                    displayItemViewHolder.tvMrp.setText(String.valueOf(mDataList.get(position).getMrp()));
                }else{
                    displayItemViewHolder.tvMrp.setText("NA");
                }
                // A zero discount shows as "0". Any other discount is passed through
                // Utility.getValueUptoTwoPlacesOfDecimal before display.
                if(mDataList.get(position).getDiscountMedicine()!=0f){
                    displayItemViewHolder.tvItemDiscount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(mDataList.get(position).getDiscountMedicine())));
                }else{
                    displayItemViewHolder.tvItemDiscount.setText("0");
                }
                if(mDataList.get(position).getItemNetAmt()!=null){
                    // The net amount is held as a string and parsed with Float.valueOf before
                    // rounding for display.
                    displayItemViewHolder.tvItemAmount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(Float.valueOf(mDataList.get(position).getItemNetAmt()))));
                }else{
                    displayItemViewHolder.tvItemAmount.setText("NA");
                }
                // Rows with no global bill id are grayed out, and their bar code is forced to "NA"
                // even if one was set above.
                if(mDataList.get(position).getGlobalBillId()!=null){
                    displayItemViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.transparent));
                }else{
                    displayItemViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.gray));
                    displayItemViewHolder.tvBarcode.setText("NA");
                }
                break;
            case DETAILS:
                break;
            case PATIENT:
                break;
            case BILL_TOTAL_AMOUNT:{
                BillItemDetailTotalViewHolder billItemDetailTotalViewHolder=(BillItemDetailTotalViewHolder)holder;
                // Adds the consultation fee from getGrandTotal to this row's stored total. For
                // example, a fee of 150 and a totalAmount of "349.6" give 499.6.
                float grandTotal = getGrandTotal() + Float.valueOf(mDataList.get(position).getTotalAmount());
                // Math.round returns the nearest whole value, so 499.6 becomes 500.0.
                float roundOff=Math.round(grandTotal);
                // The remainder can be negative: 499.6 minus 500 gives about -0.4 before two-place
                // rounding.
                float amountDecimalPart=Utility.getValueUptoTwoPlacesOfDecimal(grandTotal-roundOff);
                // Shows the rounded amount formatted through rupee_with_amount, then the remainder
                // in brackets on a new line. For example, 500.0 is shown with "(-0.4)" below it.
                String amount = mContext.getString(R.string.rupee_with_amount, String.valueOf(roundOff)) + "\n(" +String.valueOf(amountDecimalPart) + ")";
                billItemDetailTotalViewHolder.itemTotalAmount.setText(amount);
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One item per row in the list, headers and totals included.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The stored view type goes straight to onCreateViewHolder, so a new row type needs a
        // matching case there and in onBindViewHolder.
        return mDataList.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A holder is always created before it is bound, so setting the context here gives binding
        // and dialogs a usable context even for an adapter built with the no-arg constructor.
        mContext=parent.getContext();
        View view = null;
        switch (viewType)
        {
            case MEDICINE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_medicine, parent, false);
                return new MedicineViewHolder(view);
            case CONSULTATION_HEADER:
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.consultation_header_item, parent, false);
                return new ConsultationHeaderViewHolder(view);
            case DOCTOR:
                return null;
            case DIVIDER:
                return null;
            case HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_item, parent, false);
                return new HeaderViewHolder(view);
            // Vaccine rows reuse the medicine layout, which is why VaccineViewHolder looks up the
            // medicine view ids.
            case VACCINATION:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_medicine, parent, false);
                return new VaccineViewHolder(view);
            case BILL_HEADER:
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_heading, parent, false);
                return new BillHeaderItemViewHolder(view);
            case DISPLAY_ONLY:
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bill_display, parent, false);
                return new DisplayItemViewHolder(view);
            case BILL_HEADER_AFTER_BILL:
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_heading_after_bill, parent, false);
                return new BillHeaderAfterBillItemViewHolder(view);
            case BILL_TOTAL_AMOUNT:{
                view=LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_bill_item_total_layout,parent,false);
                return new BillItemDetailTotalViewHolder(view);
            }
            case DETAILS:
                return null;
            case PATIENT:
                return null;
            default:
                return null;
        }

    }

    // Returns the fee of the first consultation row, or 0 when there is none.
    private float getGrandTotal(){
        // Scans from the top and stops at the first consultation row, so any later consultation
        // rows are ignored.
        for(int i=0;i<mDataList.size();i++){
            if(mDataList.get(i).getViewType()==CONSULTATION_HEADER){
                // an unset fee is stored as -1 and adds nothing
                return Math.max(mDataList.get(i).getPrice(), 0f);
            }
        }
        // Also the result for an empty list.
        return 0f;
    }

    /**
     * Holds the single text view for the bill's grand total line.
     */
    private class BillItemDetailTotalViewHolder extends RecyclerView.ViewHolder{
        TextView itemTotalAmount;
        private BillItemDetailTotalViewHolder(View itemView) {
            super(itemView);
            itemTotalAmount=(TextView)itemView.findViewById(R.id.tv_total_amount);
        }
    }

    /**
     * Wires every user action on a medicine row back into mDataList or the listener. Each handler
     * looks up its row with getAdapterPosition at event time, because the holder is rebound to
     * different rows as the list scrolls.
     */
    private class MedicineViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvMedicineName;
        private EditText etMedicineQuantity;
        private CheckBox checkBoxBilling;
        private EditText etMedicineBarCode;
        private ImageButton ibBarCodeScan;
        private ImageButton ibAddMedicineItem;
        private CardView medItemCardView;

        private MedicineViewHolder(View itemView)
        {
            super(itemView);
            tvMedicineName = (TextView) itemView.findViewById(R.id.tv_medicine_name);
            etMedicineQuantity=(EditText) itemView.findViewById(R.id.et_medicine_quantity);
            etMedicineBarCode=(EditText) itemView.findViewById(R.id.et_medicine_barcode_id);
            ibBarCodeScan=(ImageButton) itemView.findViewById(R.id.ib_barcode_scan);
            medItemCardView=(CardView) itemView.findViewById(R.id.card_view_med_item);
            checkBoxBilling = (CheckBox) itemView.findViewById(R.id.checkbox_billing);
            // Long-pressing any medicine row, whatever its availability, offers to add a second
            // copy of the item so it can carry a different bar code.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // -1 is RecyclerView.NO_POSITION, returned while the holder is detached or its
                    // row is being removed.
                    if(getAdapterPosition()!=-1){
                        new MaterialDialog.Builder(mContext)

                                .title("Add Item")
                                .content("Add item to bill for different bar code")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            // Inserts BillData.clone() of the pressed row directly
                                            // below it. For example, long-pressing position 3 adds
                                            // the copy at 4, and notifyItemInserted(4) tells the
                                            // RecyclerView about it.
                                            mDataList.add(getAdapterPosition() + 1, (BillData) mDataList.get(getAdapterPosition()).clone());
                                            notifyItemInserted(getAdapterPosition() + 1);
                                        } catch (CloneNotSupportedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .positiveText("Add item")
                                .negativeText("Cancel")
                                .show();
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });

            ibBarCodeScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition()!=-1){
                        // Passes the row's local id, its type and its current position so the
                        // listener can send the scan result back to this row.
                        mListener.onItemClickForScan(mDataList.get(getAdapterPosition()).getLocalId(),MEDICINE,getAdapterPosition());
                    }
                }
            });
            // setChecked during binding does not fire this click listener, so only user taps write
            // the billed flag.
            checkBoxBilling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                    {
                        mDataList.get(position).setItemBilled(checkBoxBilling.isChecked());
                    }
                }
            });
            // Any text change first clears the stored bar code. A row therefore keeps a bar code
            // only while its field holds a 9-character code whose item id matches the row.
            etMedicineBarCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION){
                        mDataList.get(getAdapterPosition()).setBarCode("");
                    }
                    // A bar code is a 4-char batch id followed by a 5-char item id
                    if(!s.toString().equals("")&&s.toString().length()==9){
                        // For example, "AB1200042" splits into batch "AB12" and item id "00042".
                        String itemId=s.toString().substring(4,9);
                        String batchNo=s.toString().substring(0,4);
                        String barCode=s.toString();
                        Log.d(LOG_TAG,"bar code: "+barCode);
                        try {
                            // Parsing drops leading zeros, so "00042" becomes "42" and can match
                            // an item id stored without padding.
                            int itemNo=Integer.parseInt(itemId);
                            Log.d(LOG_TAG,"num is "+itemNo);
                            itemId=String.valueOf(itemNo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.d(LOG_TAG,"item id to match: "+itemId);
                        Log.d(LOG_TAG,"item id inside adapter: "+mDataList.get(getAdapterPosition()).getItemId());
                        // The bar code is accepted only when its item id equals the row's item id.
                        // A row with a null item id never matches and shows the mismatch toast.
                        if(mDataList.get(getAdapterPosition()).getItemId()!=null&&mDataList.get(getAdapterPosition()).getItemId().equals(itemId)){
                            mDataList.get(getAdapterPosition()).setBarCode(s.toString());
                            if(getAdapterPosition()!=RecyclerView.NO_POSITION)
                            {
                                mDataList.get(getAdapterPosition()).setItemId(itemId);
                                mDataList.get(getAdapterPosition()).setBatchId(batchNo);
                                // Reports the parsed item id, batch id, full bar code and the
                                // row's local id, with MEDICINE as the type.
                                mListener.onBarCodeSet(itemId,batchNo,barCode,mDataList.get(getAdapterPosition()).getLocalId(),MEDICINE);
                            }
                        }else{
                            Toast.makeText(mContext,"Item id mismatch, please scan correct item for billing",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Keeps the quantity within stock. An empty field leaves the stored quantity
            // unchanged.
            etMedicineQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    int position = getAdapterPosition();
                    if (!s.toString().equals("")) {
                        // For example, with availableQty 5, typing "3" stores 3, while typing "8"
                        // stores 5, shows a toast, and rebinds the row so the field reads 5.
                        if(Float.parseFloat(s.toString())<=mDataList.get(position).getAvailableQty()){
                            mDataList.get(position).setQuantity(Float.parseFloat(s.toString()));
                        }else{
                            Log.d(LOG_TAG,"avail qty: "+mDataList.get(position).getAvailableQty());
                            Toast.makeText(mContext,"selected quantity is not available",Toast.LENGTH_SHORT).show();
                            mDataList.get(position).setQuantity(mDataList.get(position).getAvailableQty());
                            // The rebind sets the field to the capped value, which fires this
                            // watcher again and this time passes the check.
                            notifyItemChanged(position);
                        }
                    }
                }
            });
        }
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder
    {
        public DividerViewHolder(View itemView) {super(itemView);
        }
    }

    /**
     * Same layout and wiring pattern as MedicineViewHolder, but vaccine rows differ in three ways:
     * long-press cloning needs online availability, the quantity has no stock cap, and the stored
     * bar code is not cleared on every edit.
     */
    private class VaccineViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvVaccineName;
        private EditText etVaccineQuantity;
        private CheckBox checkBoxBilling;
        private EditText etVaccineItemBarCode;
        private ImageButton ibBarCodeScan;
        private CardView vacItemCardView;
        private VaccineViewHolder(View itemView)
        {
            super(itemView);
            tvVaccineName=(TextView) itemView.findViewById(R.id.tv_medicine_name);
            etVaccineQuantity=(EditText) itemView.findViewById(R.id.et_medicine_quantity);
            checkBoxBilling = (CheckBox) itemView.findViewById(R.id.checkbox_billing);
            etVaccineItemBarCode=(EditText) itemView.findViewById(R.id.et_medicine_barcode_id);
            ibBarCodeScan=(ImageButton) itemView.findViewById(R.id.ib_barcode_scan);
            vacItemCardView=(CardView) itemView.findViewById(R.id.card_view_med_item);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(getAdapterPosition()!=-1) {
                        // Only vaccines available online can be duplicated with a long press. For
                        // other rows the press is still consumed with no dialog.
                        if (mDataList.get(getAdapterPosition()).isAvailableOnline()) {
                            new MaterialDialog.Builder(mContext)
                                    .title("Add Item")
                                    .content("Add item to bill for different bar code")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                mDataList.add(getAdapterPosition() + 1, (BillData) mDataList.get(getAdapterPosition()).clone());
                                                notifyItemInserted(getAdapterPosition() + 1);
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .positiveText("Add item")
                                    .negativeText("Cancel")
                                    .show();
                        }
                    }
                    return true;
                }
            });
            ibBarCodeScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition()!=-1){
                        mListener.onItemClickForScan(mDataList.get(getAdapterPosition()).getLocalId(),VACCINATION,getAdapterPosition());
                    }
                }
            });
            etVaccineItemBarCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Unlike the medicine watcher, this one never clears the stored bar code, so a
                    // previous match stays in place while the field is edited.
                    if(!s.toString().equals("")){
                        // A bar code is a 4-char batch id followed by a 5-char item id
                        if(s.toString().length() == 9) {
                            // Same split as for medicines: the first four characters are the batch
                            // and the last five the item id, with leading zeros dropped when
                            // numeric.
                            String itemId = s.toString().substring(4, 9);
                            String batchNo = s.toString().substring(0, 4);
                            String barCode = s.toString();
                            Log.d(LOG_TAG,"bar code: "+barCode);
                            try {
                                int num = Integer.parseInt(itemId);
                                Log.d(LOG_TAG,"num is "+num);
                                itemId = String.valueOf(num);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Log.d(LOG_TAG,"item id to match:vaccine "+itemId);
                            Log.d(LOG_TAG,"item id inside adapter: "+mDataList.get(getAdapterPosition()).getItemId());
                            if (mDataList.get(getAdapterPosition()).getItemId()!=null&&mDataList.get(getAdapterPosition()).getItemId().equals(itemId)) {
                                mDataList.get(getAdapterPosition()).setBarCode(s.toString());
                                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    mDataList.get(getAdapterPosition()).setItemId(itemId);
                                    mDataList.get(getAdapterPosition()).setBatchId(batchNo);
                                    // Reports the match with VACCINATION as the type so the
                                    // listener can tell it from a medicine scan.
                                    mListener.onBarCodeSet(itemId,batchNo,barCode,mDataList.get(getAdapterPosition()).getLocalId(),VACCINATION);
                                }
                            } else {
                                Toast.makeText(mContext, "Item id mismatch, please scan correct item for billing", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            // Writes the tapped state into the row's billed flag. Binding sets the checkbox back
            // from this flag.
            checkBoxBilling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    mDataList.get(position).setItemBilled(checkBoxBilling.isChecked());
                }
            });
            // Stores any non-empty entry as the vaccine quantity, with no comparison against
            // available stock.
            etVaccineQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    int position = getAdapterPosition();
                    if (!s.toString().equals(""))
                    {
                        mDataList.get(position).setQuantity(Float.parseFloat(s.toString()));
                    }
                }
            });
        }
    }

    /**
     * Looks up the name and quantity views of the heading layout. onBindViewHolder writes nothing
     * into them.
     */
    private class BillHeaderItemViewHolder extends RecyclerView.ViewHolder{
        private BillHeaderItemViewHolder(View itemView) {
            super(itemView);
            tvName=(TextView) itemView.findViewById(R.id.tv_item_name);
            tvQuantity=(TextView) itemView.findViewById(R.id.tv_item_quantity);
        }
        private TextView tvName;
        private TextView tvQuantity;
        private TextView tvPrice;
        private TextView tvItemAmount;
    }

    /**
     * Holds the post-bill heading layout with no bound views.
     */
    private class BillHeaderAfterBillItemViewHolder extends RecyclerView.ViewHolder{

        private BillHeaderAfterBillItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View references for read-only bill lines. The bar code is shown in the view with id
     * tv_item_id, and the MRP in tv_item_price.
     */
    private class DisplayItemViewHolder extends RecyclerView.ViewHolder{
        private TextView tvName;
        private TextView tvQuantity;
        private TextView tvItemAmount;
        private TextView tvNetRate;
        private TextView tvMrp;
        private TextView tvItemDiscount;
        private CardView cardView;
        private TextView tvBarcode;

        private DisplayItemViewHolder(View itemView) {
            super(itemView);
            tvName=(TextView)itemView.findViewById(R.id.tv_item_name);
            tvQuantity=(TextView)itemView.findViewById(R.id.tv_item_quantity);
            tvItemAmount=(TextView)itemView.findViewById(R.id.tv_total_price);
            tvNetRate=(TextView)itemView.findViewById(R.id.tv_item_net_rate);
            tvMrp=(TextView)itemView.findViewById(R.id.tv_item_price);
            tvItemDiscount=(TextView)itemView.findViewById(R.id.tv_item_discount);
            cardView=(CardView) itemView.findViewById(R.id.card_view);
            tvBarcode=(TextView) itemView.findViewById(R.id.tv_item_id);
        }
    }

    /**
     * A single title view, filled from the row's name.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mHeader;
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            mHeader = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * The consultation fee row, with a title and an editable fee field.
     */
    public class ConsultationHeaderViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mHeader;
        private EditText mFees;
        private ImageButton mEdit;
        public ConsultationHeaderViewHolder(View itemView)
        {
            super(itemView);
            mHeader = (TextView) itemView.findViewById(R.id.header);
            mFees = (EditText) itemView.findViewById(R.id.et_consultation_total);
            // Writes the typed fee into the row's price, which both the fee display and
            // getGrandTotal read. For example, typing "200" makes a total row add 200.
            mFees.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    // Clearing the field leaves the last stored price unchanged, so an empty field
                    // does not reset the fee to -1 or 0.
                    if(!s.toString().equals("")){
                        mDataList.get(position).setPrice(Float.parseFloat(s.toString()));
                        Log.d(LOG_TAG,"consultation fees is "+s.toString());
                    }


                }
            });
        }
    }


    /**
     * Callbacks that the hosting screen implements. This adapter calls onBarCodeSet and
     * onItemClickForScan.
     */
    public interface OnFragmentInteractionListener
    {
        public void onConsultationEdit();
        /**
         * viewType is MEDICINE or VACCINATION. itemId has leading zeros removed when it is
         * numeric, and barcode is the full 9-character text.
         */
        public void onBarCodeSet(String itemId,String batchId,String barcode,int localId,int viewType);
        /**
         * localId identifies the row, and adapterPosition is its list position at the time of the
         * tap.
         */
        public void onItemClickForScan(int localId,int viewType,int adapterPosition);
        public void onMedicineItemClicked();
    }
}
