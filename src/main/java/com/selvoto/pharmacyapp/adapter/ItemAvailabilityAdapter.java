/*
 * Shows a stock check as a header row followed by one row per BillItem. Each row shows the item
 * name, the available quantity and the required quantity. As in the bill adapter, each item's
 * getViewType (HEADER 1, DETAIL 2) picks the layout in onCreateViewHolder and the branch in
 * onBindViewHolder. The list passed to the constructor is kept by reference.
 */
package com.selvoto.pharmacyapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.data.dto.BillItem;

import java.util.ArrayList;

public class ItemAvailabilityAdapter extends RecyclerView.Adapter {

    public static final int HEADER = 1;
    public static final int DETAIL = 2;

    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private ArrayList<BillItem> billItemArrayList = new ArrayList<>();

    public static final String LOG_TAG = "ItemAvailabilityAdapter";

    public ItemAvailabilityAdapter(ArrayList<BillItem> billItemArrayList) {
        this.billItemArrayList = billItemArrayList;
    }


    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so the size is logged on every layout pass.
        Log.d(LOG_TAG,"item count:avail "+billItemArrayList.size());
        return billItemArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(LOG_TAG,"viewType:onCreate "+ viewType);

        switch (viewType) {
            case HEADER:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_availablity_headline, parent, false);
                return new ItemAvailabilityHeaderViewHolder(view);
            case DETAIL:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_availability_layout, parent, false);
                return new ItemAvailabilityViewHolder(view2);


        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(LOG_TAG,"viewType:onBind "+ billItemArrayList.get(position).getViewType() + "pos: "+position );
        // HEADER rows need no binding because their layout is fixed.
        switch(billItemArrayList.get(position).getViewType()) {
            case DETAIL:
                ItemAvailabilityViewHolder itemDetailHolder = (ItemAvailabilityViewHolder) holder;
                Log.d(LOG_TAG,"inside detail viewType");
                Log.d(LOG_TAG,"inside detail viewType name" + billItemArrayList.get(position).getName() + "avail Qty:" + billItemArrayList.get(position).getAvailableCount() + "req qty" + billItemArrayList.get(position).getItemCount());

                itemDetailHolder.itemAvailQty.setText(String.valueOf(billItemArrayList.get(position).getAvailableCount()));
                itemDetailHolder.itemName.setText(billItemArrayList.get(position).getName());
                // This getItemCount belongs to BillItem and holds the required quantity, not the
                // adapter's row count.
                itemDetailHolder.itemReqQty.setText(String.valueOf(billItemArrayList.get(position).getItemCount()));
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Using each item's own type keeps header and detail holders in separate recycling pools,
        // so the cast in onBindViewHolder matches.
        return billItemArrayList.get(position).getViewType();
    }

    /**
     * Carries no views because the header row has fixed content.
     */
    private class ItemAvailabilityHeaderViewHolder extends RecyclerView.ViewHolder{
        private ItemAvailabilityHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holds the three text columns of a detail row: name, available quantity and required
     * quantity.
     */
    private class ItemAvailabilityViewHolder extends RecyclerView.ViewHolder{
        TextView itemName;
        TextView itemAvailQty;
        TextView itemReqQty;
        private ItemAvailabilityViewHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemAvailQty = (TextView) itemView.findViewById(R.id.tv_available_qty);
            itemReqQty = (TextView) itemView.findViewById(R.id.tv_item_required_qty);

        }
    }
}
