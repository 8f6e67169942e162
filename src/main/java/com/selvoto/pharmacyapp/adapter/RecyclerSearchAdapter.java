/*
 * Shows a list of selected items mixed with headers and lets the user remove selected entries.
 * Each item's own getViewType chooses both the layout inflated in onCreateViewHolder and the
 * binding in onBindViewHolder, so those methods and getItemViewType must agree on the same
 * constants. A remove tap travels from the row button to the listener as an adapter position. The
 * adapter never changes the list itself.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.data.dto.RecyclerSearchableData;

import java.util.ArrayList;

public class RecyclerSearchAdapter extends RecyclerView.Adapter {

    private final OnItemClickListener listener;
    /**
     * View-type codes that items report through getViewType. SEARCHABLE_ITEM and STATIC_BAR_TOP
     * are also matched in SearchDialogAdapter, so changing a value affects both adapters.
     */
    public static final int HEADER_ITEM = -1;
    public static final int SEARCHABLE_ITEM = 0;
    public static final int STATIC_BAR_TOP = 111;
    public static final int SELECTED_ITEM = 1;
    /**
     * Taken from the parent in each onCreateViewHolder call, so it is null until the first holder
     * is created.
     */
    Context context;
    private final ColorMatrixColorFilter filter;
    /**
     * Held by reference to the caller's list; its order defines the positions passed to the
     * listener.
     */
    public ArrayList<? extends RecyclerSearchableData> mDataList;


    public RecyclerSearchAdapter(OnItemClickListener listener, ArrayList<? extends RecyclerSearchableData> mDataList) {
        this.listener = listener;
        this.mDataList = mDataList;
        // Saturation 0 strips all colour, giving a grayscale filter that is built once per
        // adapter.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0f);
        filter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Row for SELECTED_ITEM; only the remove button gets a click handler, and tapping the row
     * itself does nothing.
     */
    public class SingleLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView tvMainText;
        protected ImageButton imageButton;

        public SingleLineViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvMainText = (TextView) itemLayoutView.findViewById(R.id.tvMainText);
            imageButton = (ImageButton) itemLayoutView.findViewById(R.id.btRemove);
            imageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not bind time, so it stays right after inserts
            // or removals. NO_POSITION shows up while the row is being removed or laid out, and
            // that tap is dropped.
            int position = getAdapterPosition();
            if (listener!=null && position!=RecyclerView.NO_POSITION){
                listener.onItemRemove(position);
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvHeader;

        public HeaderViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvHeader = (TextView) itemLayoutView.findViewById(R.id.tvHeading);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        context = parent.getContext();
        RecyclerView.ViewHolder recyclerViewHolder;
        // Only HEADER_ITEM and SELECTED_ITEM produce a holder; every other type returns null, so
        // the list is expected to hold only those two types.
        switch (viewType) {
            case HEADER_ITEM:
                itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                recyclerViewHolder = new HeaderViewHolder(itemLayoutView);
                break;
            case SELECTED_ITEM:
                itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_singleline_selected, parent, false);
                recyclerViewHolder = new SingleLineViewHolder(itemLayoutView);
                break;
            case SEARCHABLE_ITEM:
                return null;
            default:
                recyclerViewHolder = null;
        }
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on getItemViewType having returned this same code, which means the
        // holder was built for this item's type.
        switch (mDataList.get(position).getViewType()) {
            case SELECTED_ITEM:
                SingleLineViewHolder singleLineViewHolder = (SingleLineViewHolder) holder;
                singleLineViewHolder.tvMainText.setText(mDataList.get(position).getName());
                break;
            case SEARCHABLE_ITEM:
                break;
            case HEADER_ITEM:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.tvHeader.setText(mDataList.get(position).getName());
                break;
            default:
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * This adapter calls only onItemRemove, passing the adapter position. onItemClick and save are
     * not called here.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemRemove(int pos);
        void save();
    }
}
