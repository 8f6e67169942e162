/*
 * Runs a search dialog list that can hold a search bar, plain searchable items and patient rows.
 * As in RecyclerSearchAdapter, each item's getViewType picks both the layout in onCreateViewHolder
 * and the binding in onBindViewHolder. Typing in the bar calls doSearch on the listener after
 * every edit, and the bar's remove button calls clearSearch. Row taps and edit buttons report the
 * adapter position through onItemForwarded and onItemEdit. The context is taken while creating
 * holders and reused when binding the search bar.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.data.dto.PatientData;
import com.selvoto.pharmacyapp.data.dto.RecyclerSearchableData;
import com.selvoto.pharmacyapp.data.dto.RegisteredPatientData;
import com.selvoto.pharmacyapp.interfaces.SearchListener;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int SEARCHABLE_PATIENT_ITEM = 2;
    public static final int PATIENT = 15;
    public static final int PATIENT_QUEUED = 16;
    public static final int PATIENT_BILLED = 17;
    /**
     * Patient rows carry 100 or 200 as their view type. Both share one layout and holder but are
     * bound from different data classes.
     */
    public static final int PATIENT_VIEW_TYPE = 100;
    /**
     * Set in onCreateViewHolder and needed to bind the search bar; this works because a holder is
     * created before it is bound.
     */
    private Context mContext;
    public static final int REGISTERED_PATIENT_VIEW_TYPE = 200;
    /**
     * The empty starting list is replaced by the constructor argument, which is used by reference.
     */
    List<? extends RecyclerSearchableData> dataArrayList = new ArrayList<>();
    int type;
    private OnItemClickListener mListener;

    public SearchDialogAdapter(List<? extends RecyclerSearchableData> dataArrayList, int type, OnItemClickListener listener) {
        this.dataArrayList = dataArrayList;
        this.type = type;
        this.mListener = listener;
    }

    public static final String LOG_TAG = "SearchDialogAdapter";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(LOG_TAG, "type: " + dataArrayList.get(position).getViewType());
        // The holder class follows from the same getViewType code that getItemViewType returned,
        // so each cast matches what onCreateViewHolder built.
        switch (dataArrayList.get(position).getViewType()) {
            case RecyclerSearchAdapter.SEARCHABLE_ITEM:
                SearchableItemViewHolder searchableItemViewHolder = (SearchableItemViewHolder)holder;
                searchableItemViewHolder.tvMainText.setText(dataArrayList.get(position).getName());
                break;
            case PATIENT_VIEW_TYPE:
                SearchablePatientItemViewHolder patientItemViewHolder = (SearchablePatientItemViewHolder)holder;
                // The instanceof check guards the casts. An item that reports PATIENT_VIEW_TYPE
                // but is not PatientData leaves a recycled row showing its earlier texts.
                if (dataArrayList.get(position) instanceof PatientData) {
                    Log.d(LOG_TAG, "patient phone: " + ((PatientData) dataArrayList.get(position)).getPhoneNumber());
                    patientItemViewHolder.tvMainText.setText(dataArrayList.get(position).getName());
                    patientItemViewHolder.tvSubText.setText(((PatientData) dataArrayList.get(position)).getPhoneNumber());
                    // The username comes from the nested patient object, while the phone number is
                    // read from PatientData itself.
                    patientItemViewHolder.tvUserName.setText(((PatientData) dataArrayList.get(position)).getPatient().getUsername());
                }
                break;
            case REGISTERED_PATIENT_VIEW_TYPE:
                SearchablePatientItemViewHolder searchablePatientItemViewHolder = (SearchablePatientItemViewHolder)holder;
                // For RegisteredPatientData, both the phone number and the username are read from
                // the nested patient object.
                if (dataArrayList.get(position) instanceof RegisteredPatientData) {
                    searchablePatientItemViewHolder.tvMainText.setText(dataArrayList.get(position).getName());
                    searchablePatientItemViewHolder.tvSubText.setText(((RegisteredPatientData) dataArrayList.get(position)).getPatient().getPhoneNumber());
                    searchablePatientItemViewHolder.tvUserName.setText(((RegisteredPatientData) dataArrayList.get(position)).getPatient().getUsername());
                }
                break;
            case RecyclerSearchAdapter.STATIC_BAR_TOP:
                StaticBarTopViewHolder topItem = (StaticBarTopViewHolder) holder;
                // The bar looks the same whatever the item holds: a male icon on primary blue with
                // a patient hint. Setting the hint does not change the text, so binding starts no
                // search.
                if(dataArrayList.get(position) != null) {
                    topItem.searchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.male));
                    topItem.searchIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryBlue));
                    topItem.edtSearch.setHint("Search Patient");
                }
                break;
            default:
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View topItemView;
        RecyclerView.ViewHolder recyclerViewHolder;
        Log.d(LOG_TAG, "viewType: " + viewType);
        // onBindViewHolder uses the context captured here for drawables and colours.
        mContext=parent.getContext();
        // Any view type outside these four cases gives a null holder.
        switch (viewType) {
            case RecyclerSearchAdapter.SEARCHABLE_ITEM:
                topItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_top, parent, false);
                recyclerViewHolder = new SearchableItemViewHolder(topItemView);
                break;
            case PATIENT_VIEW_TYPE:
                topItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.patient_item_view_holder, parent, false);
                recyclerViewHolder = new SearchablePatientItemViewHolder(topItemView);
                break;
            // Registered patients reuse the patient layout and holder; only the binding differs.
            case REGISTERED_PATIENT_VIEW_TYPE:
                topItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.patient_item_view_holder, parent, false);
                recyclerViewHolder = new SearchablePatientItemViewHolder(topItemView);
                break;
            case RecyclerSearchAdapter.STATIC_BAR_TOP:
                topItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.uniform_search_bar, parent, false);
                recyclerViewHolder = new StaticBarTopViewHolder(topItemView);
                break;
            default:
                return null;
        }
        return recyclerViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(LOG_TAG, "get view Type");
        return dataArrayList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        Log.d(LOG_TAG, "list count: " + dataArrayList.size());
        return dataArrayList.size();
    }

    /**
     * Row for SEARCHABLE_ITEM with its heading hidden. Tapping the row or the unchecked button
     * forwards the item, and the edit button asks to edit it.
     */
    public class SearchableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView tvHeading;
        protected TextView tvMainText;
        private ImageButton unchecked;
        private ImageButton editButton;

        public SearchableItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvHeading = (TextView) itemLayoutView.findViewById(R.id.tvHeading);
            tvMainText = (TextView) itemLayoutView.findViewById(R.id.tvMainText);
            tvHeading.setVisibility(View.GONE);
            unchecked = (ImageButton) itemLayoutView.findViewById(R.id.btn_unchecked);
            editButton = (ImageButton) itemLayoutView.findViewById(R.id.edit_search_item);
            unchecked.setOnClickListener(this);
            editButton.setOnClickListener(this);
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it reflects any changes made
                    // since binding.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onItemForwarded(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.btn_unchecked:
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemForwarded(position);
                    }
                    break;
                // The edit case runs on into an empty default, which adds nothing.
                case R.id.edit_search_item:
                    if (mListener!=null && position!=RecyclerView.NO_POSITION){
                        mListener.onItemEdit(position);
                    }
                default:
            }
        }
    }

    /**
     * Patient row. The unchecked button is looked up but gets no click handler, so only a row tap
     * forwards the item and only the edit button edits it.
     */
    public class SearchablePatientItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView tvSubText;
        protected TextView tvMainText;
        private ImageButton unchecked;
        private ImageButton editButton;
        protected TextView tvUserName;

        public SearchablePatientItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvSubText = (TextView) itemLayoutView.findViewById(R.id.tvSubText);
            tvMainText = (TextView) itemLayoutView.findViewById(R.id.tvMainText);
            unchecked = (ImageButton) itemLayoutView.findViewById(R.id.btn_unchecked);
            editButton = (ImageButton) itemLayoutView.findViewById(R.id.edit_search_item);
            tvUserName = (TextView) itemLayoutView.findViewById(R.id.tv_patient_userName);
            editButton.setOnClickListener(this);
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onItemForwarded(getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.edit_search_item:
                    if (mListener!=null && position!=RecyclerView.NO_POSITION){
                        mListener.onItemEdit(position);
                    }
                default:
            }
        }
    }

    /**
     * Search bar row. The text watcher is added once in the constructor and stays for the holder's
     * lifetime, so a recycled bar keeps reporting to the same listener.
     */
    public class StaticBarTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private EditText edtSearch;
        private TextInputLayout til;
        private ImageButton remove;
        private ImageView searchIcon;
        public StaticBarTopViewHolder(View view) {
            super(view);
            edtSearch = (EditText) view.findViewById(R.id.edtSearch);
            remove = (ImageButton) view.findViewById(R.id.btn_remove);
            searchIcon = (ImageView) view.findViewById(R.id.search_icon);
            til = (TextInputLayout) view.findViewById(R.id.text_input_layout);
            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after every change, deletions included. For example, erasing "ab" one
                    // key at a time sends "a" and then an empty query, rather than calling
                    // clearSearch.
                    mListener.doSearch(s.toString());
                }
            });
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "view id " + v.getId());
            switch (v.getId()){
                case R.id.btn_remove:
                    // Clearing is left to the listener; the EditText's text is not cleared here.
                    mListener.clearSearch();
                    break;
                default:break;
            }
        }
    }

    /**
     * doSearch and clearSearch come from SearchListener. The two methods added here receive the
     * adapter positions of tapped rows.
     */
    public interface OnItemClickListener extends SearchListener {
        void onItemForwarded(int pos);

        void onItemEdit(int pos);
    }

}
