/*
 * Shows a billing queue: bills from the bills content provider whose updated_date falls inside a
 * configurable window of hours, newest first. Each load turns the cursor rows into
 * RegisteredPatientData and copies them into the list the adapter shares. It then selects one row,
 * either the first or the row for a requested username, and reports that row's profile,
 * registration, doctor and bill ids to the host activity. A bill picked in the search dialog that
 * is not in the list can be brought back by setting its updated_date to now. The host activity
 * must implement OnBillItemFragmentInteractionListener, or attaching throws.
 */
package com.selvoto.pharmacyapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.adapter.BilledPatientAdapter;
import com.selvoto.pharmacyapp.adapter.SearchDialogAdapter;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.Patient;
import com.selvoto.pharmacyapp.data.dto.RegisteredPatientData;

import java.util.ArrayList;

public class AddBilledPatientFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, BilledPatientAdapter.OnItemClickListener {

    public static final String LOG_TAG = AddBilledPatientFragment.class.getSimpleName();

    private BilledPatientAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The same list object the adapter was built with, so each load clears and refills it in place
     * instead of replacing it.
     */
    private ArrayList<RegisteredPatientData> patientDatas;
    /**
     * Scratch list rebuilt from each cursor; it is copied into patientDatas only when non-empty,
     * so an empty load leaves the previous rows on screen.
     */
    private ArrayList<RegisteredPatientData> mRecentPatientData;

    private ArrayList<Integer> mBillIdList;
    SharedPreferences mSettingsPreferences;
    /**
     * Position in patientDatas of the current selection; -1 means nothing has been selected yet,
     * which lets a load auto-select its first row.
     */
    int lastItemClicked = -1;
    /**
     * Window in hours passed to Utility.getHoursBeforeDate; 0 when the preference is "Show All".
     */
    int mDisplayTime;

    TextView tvHeading;
    ImageButton topBarSearchButton;
    /**
     * Projection for the bills query; both ids are qualified by table because both are named _id,
     * and the COL_ indices below must follow this exact order.
     */
    private static final String[] REGISTRATION_COLUMNS = {"patient_reg_entry._id", "reg_date", "sync_flag", "patient_token", "patient_name", "patient_age", "patient_age_type", "patient_sex", "patient_phone", "patient_email", "patient_address", "patient_web_id", "relationship", "patient_image", "doctor_name", "specialization", "doctor_phone", "doctor_id", "patient_id", "prescription_flag", "update_flag", "re_register_flag", "bills_entry._id", "pat_username", "updated_date", "dob"};
    /**
     * Indexes into REGISTRATION_COLUMNS; adding, removing or reordering a column means shifting
     * every index after it.
     */
    private final int COL_REGISTRATION_ID = 0;
    private final int COL_REGISTRATION_DATE = 1;
    private final int COL_REGISTRATION_SYNC_FLAG = 2;
    private final int COL_REGISTRATION_TOKEN = 3;
    private final int COL_PATIENT_NAME = 4;
    private final int COL_PATIENT_AGE = 5;
    private final int COL_PATIENT_AGE_TYPE = 6;
    private final int COL_PATIENT_SEX = 7;
    private final int COL_PATIENT_PHONE = 8;
    private final int COL_PATIENT_EMAIL = 9;
    private final int COL_PATIENT_ADDRESS = 10;
    private final int COL_PATIENT_WEB_ID = 11;
    private final int COL_PATIENT_RELATIONSHIP = 12;
    private final int COL_PATIENT_IMAGE = 13;
    private final int COL_DOCTOR_NAME = 14;
    private final int COL_DOCTOR_SPECIALIZATION = 15;
    private final int COL_DOCTOR_PHONE = 16;
    private final int COL_DOCTOR_ID = 17;
    private final int COL_PATIENT_ID = 18;
    private final int COL_PRESCRIPTION_FLAG = 19;
    private final int COL_REGISTRATION_UPDATE_FLAG = 20;
    private final int COL_REGISTRATION_RE_REGISTER_FLAG = 21;
    private final int COL_BILL_ID=22;
    private final int COL_PATIENT_USERNAME = 23;
    private final int COL_BILL_UPDATE_DATE=24;
    private final int COL_BILL_PATIENT_DOB=25;

    /**
     * Username whose bill is selected at the end of each load in place of the first row; set from
     * the arguments and overwritten by every click.
     */
    String userNametoBill;

    public AddBilledPatientFragment() {
        // Required empty public constructor
    }

    public static AddBilledPatientFragment newInstance() {
        AddBilledPatientFragment fragment = new AddBilledPatientFragment();
        return fragment;
    }
    /**
     * The name is stored under "username", the key onCreateView reads back.
     */
    public static AddBilledPatientFragment newInstance(String userName) {
        Bundle args=new Bundle();
        args.putString("username",userName);
        AddBilledPatientFragment fragment = new AddBilledPatientFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the View for the fragment and retrieves references to Views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_billed_patient_layout, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvHeading = (TextView) rootView.findViewById(R.id.tvHeading);
        tvHeading.setText("BILLING QUEUE");
        topBarSearchButton = (ImageButton) rootView.findViewById(R.id.btn_search);
        topBarSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchDialogAdded();
            }
        });
        mSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mRecentPatientData = new ArrayList<>();
        mBillIdList=new ArrayList<>();
        patientDatas = new ArrayList<>();

        // The adapter is created before the loader is restarted, so onLoadFinished always has an
        // adapter to notify.
        mAdapter = new BilledPatientAdapter(patientDatas, this);
        // Starts the query here; the initLoader call in onActivityCreated uses the same id, so it
        // reuses this loader rather than creating a second one.
        addRecentData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // Without arguments userNametoBill stays null and the first load selects row 0.
        if (getArguments() != null) {
            userNametoBill=getArguments().getString("username");
        }

        return rootView;
    }



    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // The preference must be "Show All" or a whole number of hours; when it is unset, the
            // default "12" gives a 12-hour window.
            if(mSettingsPreferences.getString("patient_display_time_settings","12").equals("Show All")){
                mDisplayTime=0;
            }
            else {
                mDisplayTime=Integer.parseInt(mSettingsPreferences.getString("patient_display_time_settings", "12"));
            }

            // Rows are kept when their updated_date is at or after this cutoff string, so the
            // window moves with the time the loader is created.
            String[] selectionArgs = new String[]{Utility.getHoursBeforeDate(mDisplayTime)};

            Uri uri = PharmacyContract.BillsEntry.CONTENT_URI;

            // Newest updated_date first, so position 0 is always the most recently updated bill in
            // the window.
            return new CursorLoader(getActivity(), uri, REGISTRATION_COLUMNS, "updated_date >= ? ", selectionArgs, "updated_date DESC ");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Both lists are rebuilt from scratch, so rows that left the time window drop out of the
        // queue.
        mRecentPatientData.clear();

            mBillIdList.clear();
       

        while (data.moveToNext()) {
            int regId = data.getInt(COL_REGISTRATION_ID);
            int billId=data.getInt(COL_BILL_ID);
            String patName = data.getString(COL_PATIENT_NAME);
            String mobileNumber = data.getString(COL_PATIENT_PHONE);
            int patId = data.getInt(COL_PATIENT_WEB_ID);
            int age = data.getInt(COL_PATIENT_AGE);
            String sex = data.getString(COL_PATIENT_SEX);
            String relationship = data.getString(COL_PATIENT_RELATIONSHIP);
            String imageUrl = data.getString(COL_PATIENT_IMAGE);
            String ageType = data.getString(COL_PATIENT_AGE_TYPE);
            String docName = data.getString(COL_DOCTOR_NAME);
            String docMobile = data.getString(COL_DOCTOR_PHONE);
            String regDate = data.getString(COL_REGISTRATION_DATE);
            String specialization = data.getString(COL_DOCTOR_SPECIALIZATION);
            String pat_username = data.getString(COL_PATIENT_USERNAME);
            int doctorId = data.getInt(COL_DOCTOR_ID);
            int patientId = data.getInt(COL_PATIENT_ID);
            int token = data.getInt(COL_REGISTRATION_TOKEN);
            int syncFlag = data.getInt(COL_REGISTRATION_SYNC_FLAG);
            int prescriptionFlag=data.getInt(COL_PRESCRIPTION_FLAG);
            int updateFlag=data.getInt(COL_REGISTRATION_UPDATE_FLAG);
            int reRegisterFlag=data.getInt(COL_REGISTRATION_RE_REGISTER_FLAG);
            String billUpdateDate=data.getString(COL_BILL_UPDATE_DATE);
            String patDob=data.getString(COL_BILL_PATIENT_DOB);
            Log.d(LOG_TAG,"dob: "+patDob);
            Patient patient = new Patient(patName, pat_username, sex, age, ageType, mobileNumber, relationship, patientId, patId, imageUrl);

            Log.d(LOG_TAG,"Doctor id "+doctorId+", doctor name "+docName+", patient id "+patientId+", patient name "+patName+", token "+token+", syncFlag "+syncFlag+", prescriptionFlag "+prescriptionFlag+", updateFlag "+updateFlag+", reRegisterFlag "+reRegisterFlag+"billUpdateDate: "+billUpdateDate);
            // Flags become booleans only when they equal exactly 1; any other stored value reads
            // as false.
            RegisteredPatientData mRegisteredPatientData=new RegisteredPatientData(patient, token, regId, regDate, syncFlag == 1, updateFlag==1, docName, docMobile, specialization, doctorId, 0,billId);
            mRegisteredPatientData.setBillUpdateDate(billUpdateDate);
            mRecentPatientData.add(mRegisteredPatientData);

        }

        // With no rows, the adapter, selection and lastItemClicked are left as they were.
        if (mRecentPatientData.size() != 0) {

            patientDatas.clear();
            patientDatas.addAll(mRecentPatientData);
            mAdapter.notifyDataSetChanged();
            Log.d(LOG_TAG, "bill item pos" + lastItemClicked);
            // Auto-selects row 0 only on a first load with no requested username. Every click
            // stores the clicked patient's username, so later loads go through setBillForUserName
            // and reselect that patient even if the row has moved. For example, a patient at
            // position 2 who moves to 0 after a reload is still found and selected.
            if (lastItemClicked == -1 && userNametoBill==null) {
                onItemCLick(0);
            }
            Log.d(LOG_TAG,"usename to bill: "+userNametoBill);
            if(userNametoBill!=null){
                setBillForUserName(userNametoBill);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemCLick(int adapterPosition) {
            setBillAdapter(adapterPosition);
            mListener.onItemClick(patientDatas.get(adapterPosition).getPatient().getProfileId(),patientDatas.get(adapterPosition).getRegId(),patientDatas.get(adapterPosition).getDoctorId(),patientDatas.get(adapterPosition).getBillId());
            userNametoBill=patientDatas.get(adapterPosition).getPatient().getUsername();
            lastItemClicked = adapterPosition;
    }



    /**
     * Marks the row at adapterPosition as selected and deselects the previously clicked row when
     * it differs and is still in the list (a reload may bring fewer rows). Only the changed rows
     * are redrawn.
     */
    private void setBillAdapter(int adapterPosition){

        patientDatas.get(adapterPosition).setSelected(true);
        // The bounds check keeps a stale position from a longer earlier list from indexing past
        // the end of the current one.
        if(lastItemClicked!=-1&&lastItemClicked!=adapterPosition&&lastItemClicked<patientDatas.size()) {
            patientDatas.get(lastItemClicked).setSelected(false);
            mAdapter.notifyItemChanged(lastItemClicked);
        }
            mAdapter.notifyItemChanged(adapterPosition);
    }

    public void addRecentData() {
        Log.d(LOG_TAG, "adding recent data");
            // restartLoader drops any running query with this id and queries again, so a changed
            // display-time preference is read in onCreateLoader.
            getLoaderManager().restartLoader(Utility.BILL_SEARCH_LOADER, null, this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader keeps an existing loader with this id and its last cursor instead of querying
        // again.
        getLoaderManager().initLoader(Utility.BILL_SEARCH_LOADER, null, this);
    }
    /**
     * Establishes a connection to the interacting {@link Activity}.
     * <p/>
     * Verifies that the {@link Activity} implements {@link OnBillItemFragmentInteractionListener}.
     *
     * @param context The {@link Activity} the fragment is embedded in.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On newer platforms the framework's onAttach(Context) also calls onAttach(Activity), so
        // this check can run twice with the same result; older platforms call only
        // onAttach(Activity).
        if (context instanceof OnBillItemFragmentInteractionListener) {
            mListener = (OnBillItemFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBillItemFragmentInteractionListener) {
            mListener = (OnBillItemFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Clears the reference to the interacting {@link Activity}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Any click handled after detach would reach a null listener.
        mListener = null;
    }

    //Function to add and start SearchDialog fragment
    public void onSearchDialogAdded() {
        // The dialog is opened in the billed-patient search mode.
        AddSearchDialogFragment addSearchDialogFragment = AddSearchDialogFragment.newInstance(SearchDialogAdapter.PATIENT_BILLED);
        // 200 is the request code returned to this fragment as target, apart from the dialog's
        // own type.
        addSearchDialogFragment.setTargetFragment(AddBilledPatientFragment.this, 200);
        addSearchDialogFragment.show(getActivity().getFragmentManager(), "searchDialog");
    }

    /**
     * Matches by bill id rather than position, since the search result's position is unrelated to
     * this list; the first matching row is selected.
     */
    public void onSearchItemSelected(final int billId,String patientName){
        int positionOfItem=-1;
        for(int i=0;i<patientDatas.size();i++){
            if(patientDatas.get(i).getBillId()==billId){
                positionOfItem=i;
                break;
            }
        }
        if(positionOfItem!=-1){
            Log.d(LOG_TAG,"on item click");
            onItemCLick(positionOfItem);
        }
        else {
            Log.d(LOG_TAG,"no item found");
            // When the bill is outside the current time window, the user can choose to move its
            // updated_date to now so that it enters the list.
            new MaterialDialog.Builder(getActivity())
                    .title("Patient not in current list")
                    .positiveText("Recreate Bill")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // selectRecentAddedBillItem selects nothing if the bill is not yet in
                            // patientDatas. The list only changes when the loader delivers a new
                            // cursor, whose first row is then the recreated bill: clearing the
                            // last selection lets that load select it.
                            if(updateBillIntoCurrentList(billId)){
                                lastItemClicked = -1;
                                userNametoBill = null;
                                selectRecentAddedBillItem(billId);
                            }
                            else {
                                Toast.makeText(getActivity(),"Oopss..Selected patient could not be retrieved",Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    /**
     * Linear search by bill id; nothing is selected when the bill is absent.
     */
    private void selectRecentAddedBillItem(int billId) {
        int positionToBeSelected=-1;
        for(int i=0;i<patientDatas.size();i++){
            if(patientDatas.get(i).getBillId()==billId){
                positionToBeSelected=i;
                break;
            }
        }
        if(positionToBeSelected!=-1){
            onItemCLick(positionToBeSelected);
        }
    }

    //Function to update bill into current list by updating date
    private boolean updateBillIntoCurrentList(int billId){
        // Setting updated_date to the current date puts the bill inside the time window and at the
        // top of the updated_date DESC order on the next load.
        String[] selectionArgs=new String[]{String.valueOf(billId)};
        ContentValues contentValues=new ContentValues();
        contentValues.put("updated_date",Utility.getCurrentDate());
        int updated=getActivity().getContentResolver().update(PharmacyContract.BillsEntry.CONTENT_URI,contentValues,"_id =? ",selectionArgs);
        // update returns the number of rows changed; 0 means no bill has this _id, which the
        // caller reports with a toast.
        if(updated>0){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnBillItemFragmentInteractionListener {
        /**
         * Arguments come from the selected row, in this order: the patient's profile id, the
         * registration id, the doctor id and the bill id.
         */
        void onItemClick(int profileId,int regId,int doctorId,int billId);
    }

    private OnBillItemFragmentInteractionListener mListener;

    public void setBillForUserName(String pat_username) {
        // The first row whose username equals pat_username wins, so with duplicates the most
        // recently updated bill is chosen.
        int position = -1;
        for (int i = 0; i < patientDatas.size(); i++) {
            if (patientDatas.get(i).getPatient().getUsername().equals(pat_username)) {
                position = i;
                break;
            }
        }
        Log.d(LOG_TAG, "position:setBillForUserName " + position);
        if (position != -1) {
            // Scrolls first so that the row about to be selected is brought on screen.
            mRecyclerView.smoothScrollToPosition(position);
            onItemCLick(position);

        }
    }


}
