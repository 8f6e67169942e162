/*
 * Renders a bill as a mixed list in which each BillItem's getViewType selects one of five row
 * layouts. getItemViewType and onBindViewHolder switch on that same value, so the holder created
 * for a position matches the cast made when binding it. Detail and different-batch rows show name,
 * batch, net rate, quantity, discount and amount. Total and consultation rows show only an amount
 * passed through Utility.getValueUptoTwoPlacesOfDecimal. Tapping "add" on a different-batch row
 * hands that BillItem to the listener.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.data.dto.BillItem;

import java.util.ArrayList;

public class BillItemDetailAdapter extends RecyclerView.Adapter {

    /**
     * Row type codes that BillItem.getViewType is expected to return. They choose both the
     * inflated layout and the binding branch.
     */
    public static final int HEADER = 1;
    public static final int DETAIL = 2;
    public static final int TOTAL = 3;
    public static final int CONSULTATION = 4;
    public static final int DIFFERENT_BAR_CODE = 5;
    /**
     * Called from different-batch rows, with no null check, so it must be non-null whenever such
     * rows exist.
     */
    private onBillDetailItemClickListener mListener;

    public interface onBillDetailItemClickListener{
        void onDifferentBatchItemAdd(BillItem billItem);
    }

    /**
     * Assigned from the parent in onCreateViewHolder, so it stays null until the first row is
     * created.
     */
    private Context mContext;

    ArrayList<BillItem> billDetailsItems;

    public static final String LOG_TAG = "BillItemDetailAdapter";

    public BillItemDetailAdapter(ArrayList<BillItem> billDetailsItems, onBillDetailItemClickListener listener) {
        this.billDetailsItems = billDetailsItems;
        mListener = listener;
        // The constructor reads the list's size, so a null list fails here rather than later.
        Log.d(LOG_TAG,"size of list is "+billDetailsItems.size());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        Log.d(LOG_TAG,"viewType:onCreate "+ viewType);

        switch (viewType) {
            case HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_detail_header, parent, false);
                return new BillItemDetailHeaderViewHolder(headerView);
            case DETAIL:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_detail_layout, parent, false);
                return new BillItemDetailViewHolder(view);
            case TOTAL:
                View totalView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_total, parent, false);
                return new BillItemDetailTotalViewHolder(totalView);
            case CONSULTATION:
                View consulView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_consultation, parent, false);
                return new ConsultationItemViewHolder(consulView);
            case DIFFERENT_BAR_CODE:
                View differentBatchView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bill_item_different_bar_code, parent, false);
                return new DifferentBatchItemViewHolder(differentBatchView);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // HEADER has no case because its layout carries fixed content and needs no data.
        switch(billDetailsItems.get(position).getViewType()) {

            case DETAIL:
                BillItemDetailViewHolder itemDetailHolder = (BillItemDetailViewHolder) holder;
                Log.d(LOG_TAG,"inside detail viewType");
                itemDetailHolder.itemName.setText(billDetailsItems.get(position).getName());
                // The batch id is written into the view looked up as tv_item_mrp in the detail
                // layout.
                itemDetailHolder.itemBatch.setText(String.valueOf(billDetailsItems.get(position).getBatchId()));
                itemDetailHolder.itemNetRate.setText(String.valueOf(billDetailsItems.get(position).getNetRate()));
                // The quantity column is filled from getAvailableCount.
                itemDetailHolder.itemQty.setText(String.valueOf(billDetailsItems.get(position).getAvailableCount()));
                itemDetailHolder.itemDiscount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getDiscount())));
                itemDetailHolder.itemAmount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getAmount())));
                break;

            case TOTAL:
                BillItemDetailTotalViewHolder totalHolder = (BillItemDetailTotalViewHolder) holder;
                // The total row reads only the amount of its BillItem; the sum is computed by
                // whoever builds the list.
                totalHolder.itemTotalAmount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getAmount())));
                break;
            case CONSULTATION:
                ConsultationItemViewHolder consulHolder = (ConsultationItemViewHolder) holder;
                consulHolder.consultationAmt.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getAmount())));
                break;
            case DIFFERENT_BAR_CODE:
                DifferentBatchItemViewHolder diffBatchHolder = (DifferentBatchItemViewHolder) holder;
                Log.d(LOG_TAG,"inside detail viewType");
                diffBatchHolder.itemName.setText(billDetailsItems.get(position).getName());
                diffBatchHolder.itemBacth.setText(String.valueOf(billDetailsItems.get(position).getBatchId()));
                diffBatchHolder.itemNetRate.setText(String.valueOf(billDetailsItems.get(position).getNetRate()));
                diffBatchHolder.itemQty.setText(String.valueOf(billDetailsItems.get(position).getAvailableCount()));
                diffBatchHolder.itemDiscount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getDiscount())));
                diffBatchHolder.itemAmount.setText(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billDetailsItems.get(position).getAmount())));
                break;

        }



    }

    @Override
    public int getItemViewType(int position) {
        // Reports each item's own type, so RecyclerView keeps separate recycling pools per layout
        // and never rebinds a holder of the wrong class.
        return billDetailsItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return billDetailsItems.size();
    }

    /**
     * Holds no views, since the header row is bound to no data.
     */
    private class BillItemDetailHeaderViewHolder extends RecyclerView.ViewHolder{

        private BillItemDetailHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    private class BillItemDetailViewHolder extends RecyclerView.ViewHolder{

        TextView itemName;
        TextView itemBatch;
        TextView itemNetRate;
        TextView itemQty;
        TextView itemAmount;
        TextView itemDiscount;

        private BillItemDetailViewHolder(View itemView) {
            super(itemView);
             itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
             // The batch value is shown in the tv_item_mrp view.
             itemBatch = (TextView) itemView.findViewById(R.id.tv_item_mrp);
             itemNetRate = (TextView) itemView.findViewById(R.id.tv_item_net_rate);
             itemQty = (TextView) itemView.findViewById(R.id.tv_item_qty);
             itemAmount = (TextView) itemView.findViewById(R.id.tv_amount);
             itemDiscount = (TextView) itemView.findViewById(R.id.tv_item_discount);

        }
    }

    private class BillItemDetailTotalViewHolder extends RecyclerView.ViewHolder{

        TextView itemTotalAmount;

        private BillItemDetailTotalViewHolder(View itemView) {
            super(itemView);
            itemTotalAmount = (TextView) itemView.findViewById(R.id.tv_total_amount);
        }
    }

    /**
     * Same columns as the detail row, plus an "add" control that reports the row's BillItem.
     */
    private class DifferentBatchItemViewHolder extends RecyclerView.ViewHolder{

        TextView itemHeadingName ;
        TextView itemName;
        TextView itemAdd;
        TextView itemBacth;
        TextView itemNetRate;
        TextView itemQty;
        TextView itemAmount;
        TextView itemDiscount;

        private DifferentBatchItemViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemAdd = (TextView) itemView.findViewById(R.id.tv_add);
            itemBacth = (TextView) itemView.findViewById(R.id.tv_item_batch);
            itemNetRate = (TextView) itemView.findViewById(R.id.tv_item_net_rate);
            itemQty = (TextView) itemView.findViewById(R.id.tv_item_qty);
            itemAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            itemDiscount = (TextView) itemView.findViewById(R.id.tv_item_discount);

            itemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on a row that is being removed or not yet laid out, where the
                    // position would be -1.
                    if(getAdapterPosition() != RecyclerView.NO_POSITION){
                     BillItem billItem =   billDetailsItems.get(getAdapterPosition());
                        mListener.onDifferentBatchItemAdd(billItem);
                    }
                }
            });
        }
    }

    /**
     * Shows only the consultation amount of its BillItem.
     */
    private class ConsultationItemViewHolder extends RecyclerView.ViewHolder{

        TextView consultationAmt;

        private ConsultationItemViewHolder(View itemView) {
            super(itemView);
            consultationAmt = (TextView) itemView.findViewById(R.id.tv_consul_amt);
        }
    }

}
