/*
 * Binds a list of DocData entries to rows inflated from item_search_doctor. Each row shows the
 * doctor's name wrapped in the R.string.dr format, the phone number and the specialization, with
 * the photo drawn in greyscale. A tap on a row passes that doctor's phone and web id to the
 * OnDoctorSelectedListener given at construction. The list is kept by reference, so callers that
 * change it must notify the adapter themselves.
 */
package com.selvoto.pharmacyapp.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.data.dto.DocData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display data on the available doctors.
 */
public class AvailableDoctorAdapter extends RecyclerView.Adapter {


    private final static String LOG_TAG = "AvailableDoctorAdapter";
    private final static int SEARCHABLE_ITEM = 1;

    private Context mContext;
    private final OnDoctorSelectedListener listener;
    /**
     * A single colour filter is built once in the constructor and applied to every bound row's
     * image.
     */
    private final ColorMatrixColorFilter filter;


    private ArrayList<DocData> doctorDatas;

    public AvailableDoctorAdapter(Context context, OnDoctorSelectedListener listener, ArrayList<DocData> doctorDatas) {
        this.mContext = context;
        this.listener = listener;
        this.doctorDatas = doctorDatas;
        ColorMatrix matrix = new ColorMatrix();
        // Setting the saturation to 0 turns the colour matrix into a greyscale transform.
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_doctor, parent, false);
        return new DoctorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoctorViewHolder doctorViewHolder = (DoctorViewHolder) holder;

        // The doctor's name is the format argument of the R.string.dr resource, so the surrounding
        // text comes from resources.
        String name = mContext.getResources().getString(R.string.dr, doctorDatas.get(position).getName());

        doctorViewHolder.tvName.setText(name);
        doctorViewHolder.tvPhoneNumber.setText(doctorDatas.get(position).getPhone());
        doctorViewHolder.imgMain.setColorFilter(filter);
        doctorViewHolder.tvSpecialization.setText(doctorDatas.get(position).getSpecialization());

    }

    @Override
    public int getItemCount() {
        return doctorDatas.size();
    }

    /**
     * Declared as an inner class so the holder can read the adapter's mContext for typefaces and
     * doctorDatas for clicks.
     */
    public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView tvName;
        protected TextView tvPhoneNumber;
        protected TextView tvQualification;
        protected TextView tvSpecialization;
        protected CircleImageView imgMain;

        public DoctorViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvDoctorName);
            tvName.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            tvPhoneNumber = (TextView) v.findViewById(R.id.tvDoctorPhoneNumber);
            tvPhoneNumber.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            tvQualification = (TextView) v.findViewById(R.id.tvDoctorQualification);
            tvQualification.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            tvSpecialization = (TextView) v.findViewById(R.id.tvDoctorSpecialization);
            tvSpecialization.setTypeface(Utility.getProximaNovaTypeface(mContext, Utility.REGULAR));

            imgMain = (CircleImageView) v.findViewById(R.id.imgMain);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition is NO_POSITION while the item is being removed or a layout is
            // pending. The guard below prevents an index lookup with -1.
            int position = this.getAdapterPosition();
            if (AvailableDoctorAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                AvailableDoctorAdapter.this.listener.onDoctorSelected(doctorDatas.get(position).getPhone(), doctorDatas.get(position).getWebId());
            }
        }
    }

    /**
     * Receives the phone number and the web id (passed as doctorId) of the tapped doctor.
     */
    public interface OnDoctorSelectedListener{
        void onDoctorSelected(String doctorPhoneNumber, int doctorId);
    }
}
