/*
 * Lists billed patients from RegisteredPatientData using item_search_bill rows. Each row shows
 * patient name, phone, doctor, the bill update date and a card colour that reflects the selection
 * flag. getItemViewType is not overridden, so RecyclerView asks for type 0 for every position, the
 * only type this adapter builds. A tap reports only the adapter position, and the listener looks
 * the patient up in its own list.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.data.dto.RegisteredPatientData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display data on the billed patients.
 */

public class BilledPatientAdapter extends RecyclerView.Adapter {

    /**
     * Set in onCreateViewHolder before a PatientViewHolder is constructed, because the holder's
     * constructor reads it to load typefaces.
     */
    private Context mContext;
    OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemCLick(int position);
    }

    ArrayList<RegisteredPatientData> registeredPatientDataArrayList;


    public BilledPatientAdapter(ArrayList<RegisteredPatientData> waitingPatients, OnItemClickListener listener) {
        this.registeredPatientDataArrayList = waitingPatients;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // Type 0 is the default RecyclerView view type, which every position gets here.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_bill, parent, false);
            return new PatientViewHolder(view);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Entries whose own view type is not 0 are left unbound and keep whatever the recycled row
        // last showed.
        if (registeredPatientDataArrayList.get(position).getViewType() == 0) {
            PatientViewHolder patientViewHolder = (PatientViewHolder) holder;
            patientViewHolder.tvName.setText(registeredPatientDataArrayList.get(position).getPatient().getName());
            patientViewHolder.tvPhoneNumber.setText(registeredPatientDataArrayList.get(position).getPatient().getPhoneNumber());
            patientViewHolder.tvDoctorName.setText(registeredPatientDataArrayList.get(position).getDoctorName());
            // The sync button in the shared layout is hidden on every billed row.
            patientViewHolder.ibSync.setVisibility(View.GONE);
            // Shows the bill update date in the format produced by formatDateToSimpleFormat, in
            // italics.
            patientViewHolder.tvWaitingTime.setText(Utility.formatDateToSimpleFormat(registeredPatientDataArrayList.get(position).getBillUpdateDate()));
            patientViewHolder.tvWaitingTime.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.ITALIC));
            // Selected entries get a white card, all others primaryBlue, so changing isSelected
            // needs a rebind to show.
            patientViewHolder.mCardView.setCardBackgroundColor(registeredPatientDataArrayList.get(position).isSelected() ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.primaryBlue));
        }


    }

    @Override
    public int getItemCount() {
        return registeredPatientDataArrayList.size();
    }


    /**
     * Declared as an inner class so it can reach mContext and mListener.
     */
    public class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView tvWaitingTime;
        protected TextView tvName;
        protected TextView tvPhoneNumber;
        protected TextView tvDoctorName;
        protected CircleImageView imgMain;
        protected ImageButton ibSync;
        protected CardView mCardView;

        public PatientViewHolder(View v) {
            super(v);

            // No typeface is set here because onBindViewHolder applies the italic face to this
            // view.
            tvWaitingTime = (TextView)v.findViewById(R.id.waiting_time);

            tvName = (TextView) v.findViewById(R.id.tvPatientName);
            tvName.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            tvPhoneNumber = (TextView) v.findViewById(R.id.tvPatientPhoneNumber);
            tvPhoneNumber.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            tvDoctorName = (TextView) v.findViewById(R.id.tvDoctorName);
            tvDoctorName.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            imgMain = (CircleImageView) v.findViewById(R.id.imgMain);
            ibSync = (ImageButton) v.findViewById(R.id.sync_data);

            mCardView = (CardView) v.findViewById(R.id.cardview_bill);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // Ignores taps while the row has no adapter position, such as during removal.
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemCLick(this.getAdapterPosition());
            }
        }
    }
}
