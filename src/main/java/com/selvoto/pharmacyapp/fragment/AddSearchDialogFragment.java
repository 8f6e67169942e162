/*
 * Shows a searchable patient picker dialog whose list is filled from a content provider through
 * one CursorLoader. The type argument picks one of three sources: all patients, queued
 * registrations limited by a display-time preference, or bills. That choice fixes the URI,
 * projection, sort order, the list the adapter wraps and how cursor rows become list items. Each
 * text edit escapes the input into a LIKE pattern and restarts the loader; onCreateLoader picks
 * phone, username or name matching from the text, and onLoadFinished refills the adapter's list in
 * place. Tapping a row reports an id and a name to the host activity, then closes the dialog.
 */
package com.selvoto.pharmacyapp.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvoto.pharmacyapp.DividerItemDecoration;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.adapter.SearchDialogAdapter;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.Patient;
import com.selvoto.pharmacyapp.data.dto.PatientData;
import com.selvoto.pharmacyapp.data.dto.RecyclerSearchableData;
import com.selvoto.pharmacyapp.data.dto.RegisteredPatientData;

import java.util.ArrayList;
import java.util.List;

public class AddSearchDialogFragment
        extends DialogFragment
        implements SearchDialogAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

  public final static String LOG_TAG = AddSearchDialogFragment.class.getSimpleName();
  /**
   * Indexes into REGISTRATION_COLUMNS, read for PATIENT_QUEUED rows; index 0 is
   * COL_REGISTRATION_ID.
   */
  public static final int COL_PATIENT_NAME = 1;
  public static final int COL_PATIENT_PHONE = 2;
  public static final int COL_PATIENT_ID = 3;
  public static final int COL_PATIENT_USERNAME = 4;
  /**
   * Indexes into REGISTERED_PATIENT_BILL_COLUMNS, read for PATIENT_BILLED rows; index 0 is the
   * registration id. Renumber these together with that array.
   */
  public static final int COL_PAT_BILL_PATIENT_NAME = 1;
  public static final int COL_PAT_BILL_PATIENT_PHONE = 2;
  public static final int COL_PAT_BILL_PATIENT_RELATIONSHIP = 3;
  public static final int COL_PAT_BILL_DOCTOR_ID = 4;
  public static final int COL_PAT_BILL_PATIENT_ID = 5;
  public static final int COL_PAT_BILL_REGISTRATION_PRESCRIPTION_FLAG = 6;
  public static final int COL_PAT_BILL_BILL_ID = 7;
  public static final int COL_PAT_BILL_USERNAME = 8;
  /**
   * Indexes into PATIENT_COLUMNS for PATIENT rows, so COL_PATIENT_ID_SCOPE_ALL must stay at the
   * position of "patient._id".
   */
  public static final int COL_PATIENT_NAME_SCOPE_ALL = 0;
  public static final int COL_PATIENT_PHONE_SCOPE_ALL = 1;
  public static final int COL_PATIENT_AGE_SCOPE_ALL = 2;
  public static final int COL_PATIENT_AGE_TYPE_SCOPE_ALL = 3;
  public static final int COL_PATIENT_SEX_SCOPE_ALL = 4;
  public static final int COL_PATIENT_EMAIL_SCOPE_ALL = 5;
  public static final int COL_PATIENT_ADDRESS_SCOPE_ALL = 6;
  public static final int COL_PATIENT_WEB_ID_SCOPE_ALL = 7;
  public static final int COL_PATIENT_RELATIONSHIP_SCOPE_ALL = 8;
  public static final int COL_PATIENT_IMAGE_SCOPE_ALL = 9;
  public static final int COL_PATIENT_PIN_CODE_SCOPE_ALL = 10;
  public static final int COL_PATIENT_AREA_SCOPE_ALL = 11;
  public static final int COL_PATIENT_FATHER_NAME_SCOPE_ALL = 12;
  public static final int COL_PATIENT_MOTHER_NAME_SCOPE_ALL = 13;
  public static final int COL_PATIENT_ID_SCOPE_ALL = 14;
  public static final int COL_PATIENT_USERNAME_SCOPE_ALL = 15;
  /**
   * Values passed to the listener's callerFragment before a selection is reported, so the host
   * knows which kind of search produced it.
   */
  private final static int SEARCH_FRAG_CALLER = 1;
  private final static int ADD_PATIENT_SEARCH_CALLER = 2;
  /**
   * Projection for PATIENT_BILLED queries against BillsEntry, read by the COL_PAT_BILL_*
   * constants; its order must match them.
   */
  private static final String[] REGISTERED_PATIENT_BILL_COLUMNS = new String[]{
          "patient_reg_entry._id", // 0
          "patient_name", // 1
          "patient_phone", // 2
          "relationship", // 3
          "doctor_id", // 4
          "patient_id", // 5
          "prescription_flag", // 6
          "bills_entry._id", // 7
          "pat_username" // 8

  };
  /**
   * Read in onLoadFinished for type 16 by COL_REGISTRATION_ID and the COL_PATIENT_* constants.
   * Keep this order.
   */
  private static final String[] REGISTRATION_COLUMNS = new String[]{
          "patient_reg_entry._id", // 0
          "patient_name", // 1
          "patient_phone", // 2
          "patient_id", // 3
          "pat_username" // 4

  };
  /**
   * Argument bundle keys; QUERY is also the key of the loader args that doSearch builds and
   * onCreateLoader reads.
   */
  private static final String TYPE = "type";
  private static final String SCOPE = "scope";
  private static final String QUERY = "query";
  private static final String LIST_KEY = "list_key";
  public final int COL_REGISTRATION_ID = 0;
  public final int COL_PAT_BILL_REG_ID = 0;
  List<? extends RecyclerSearchableData> searchableDatas;
  /**
   * Only the list matching type is created in onCreateDialog, so onItemForwarded can tell PATIENT
   * from the registration types by which list is non-null.
   */
  ArrayList<RegisteredPatientData> mRegisteredPatientData;
  ArrayList<PatientData> mPatientData;
  /**
   * Projection for PATIENT queries, read by the *_SCOPE_ALL constants; keep them in step.
   */
  private String[] PATIENT_COLUMNS = new String[]{
          "patient_name", // 0
          "patient_phone", // 1
          "patient_age", // 2
          "patient_age_type", // 3
          "patient_sex", // 4
          "patient_email", // 5
          "patient_address", // 6
          "patient_web_id", // 7
          "relationship", // 8
          "patient_image", // 9
          "pin_code", // 10
          "address_area", // 11
          "fathers_name", // 12
          "mothers_name", // 13
          "patient._id", // 14
          "pat_username" // 15

  };
  private OnSearchDialogFragmentListener mListener;
  private RecyclerView recyclerView;
  private SearchDialogAdapter mAdapter;
  private Context mContext;
  private int type;
  private int scope;
  private String searchQuery;
  SharedPreferences mSettingsPreferences;
  /**
   * 0 when the preference is "Show All", otherwise the parsed number; it is used only to build the
   * PATIENT_QUEUED URI.
   */
  int mDisplayTime;

  /**
   * Stores the type under TYPE and the list under LIST_KEY; onCreateDialog reads only TYPE and
   * SCOPE.
   */
  public static AddSearchDialogFragment newInstance(ArrayList<? extends RecyclerSearchableData> data,
                                                    int type) {
    AddSearchDialogFragment fragment = new AddSearchDialogFragment();
    Bundle args = new Bundle();
    args.putInt(TYPE, type);
    args.putParcelableArrayList(LIST_KEY, data);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The caller value is stored under the TYPE key, so it is read back as the dialog type.
   */
  public static AddSearchDialogFragment newInstance(int caller) {
    AddSearchDialogFragment fragment = new AddSearchDialogFragment();
    Bundle args = new Bundle();
    args.putInt(TYPE, caller);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Both values go into the arguments; a key left out reads back as 0 in onCreateDialog.
   */
  public static AddSearchDialogFragment newInstance(int type, int scope) {
    AddSearchDialogFragment fragment = new AddSearchDialogFragment();
    Bundle args = new Bundle();
    args.putInt(TYPE, type);
    args.putInt(SCOPE, scope);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    mContext = getActivity();

    Log.d(LOG_TAG, "inside onCreateView: ");
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
    builder.customView(R.layout.uniform_search_layout, false);
    MaterialDialog dialog = builder.build();
    View headerView = dialog.getCustomView();
    recyclerView = (RecyclerView) headerView.findViewById(R.id.searchable_items_recycler_view);

    // Without arguments, type keeps its default of 0 and decides which case of the switch below
    // runs.
    if (getArguments() != null) {
      type = getArguments().getInt(TYPE);

      scope = getArguments().getInt(SCOPE);
    }
    mSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // The preference holds either "Show All" or a number as text; any other value makes parseInt
    // throw.
    if (mSettingsPreferences
            .getString(
                    "patient_display_time_settings",
                    "12"
            ).equals("Show All")) {
      mDisplayTime = 0;
    } else {
      mDisplayTime = Integer.parseInt(mSettingsPreferences
              .getString(
                      "patient_display_time_settings",
                      "12"
              ));
    }
    searchableDatas = new ArrayList<>();
    // UNIFORM_SEARCH_LOADER is shared by initLoader, addData and doSearch, so each search replaces
    // the previous query.
    getLoaderManager().initLoader(Utility.UNIFORM_SEARCH_LOADER, null, this);
    // Restarts the same loader with null args, so the first result has no selection and lists
    // every row of the chosen source.
    addData();
    final EditText editText = (EditText) headerView.findViewById(R.id.edtSearch);
    ImageButton imgBtnRemove = (ImageButton) headerView.findViewById(R.id.btn_remove);
    ImageView imgSearchIcon = (ImageView) headerView.findViewById(R.id.search_icon);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Every edit, including deleting the last character, restarts the loader with the new text.
      @Override
      public void afterTextChanged(Editable s) {
        doSearch(s.toString());
      }
    });
    // The remove button closes the whole dialog through clearSearch.
    imgBtnRemove.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clearSearch();
      }
    });

    // The adapter is given the same list instance that onLoadFinished clears and refills, so that
    // list must not be replaced. A type matching no case leaves mAdapter null.
    switch (type) {
      // all patients
      case SearchDialogAdapter.PATIENT:
        mPatientData = new ArrayList<PatientData>();
        imgSearchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.male));
        imgSearchIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        // Matches the "-" branch in onCreateLoader, which switches matching to pat_username.
        editText.setHint("Add - to search by user id");
        mAdapter = new SearchDialogAdapter(mPatientData, type, this);
        break;
      // registered patients
      case SearchDialogAdapter.PATIENT_QUEUED:
        mRegisteredPatientData = new ArrayList<RegisteredPatientData>();
        imgSearchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.male));
        imgSearchIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        editText.setHint("Search Patient");
        mAdapter = new SearchDialogAdapter(mRegisteredPatientData, type, this);
        break;
      // registered patients for billing
      case SearchDialogAdapter.PATIENT_BILLED:
        mRegisteredPatientData = new ArrayList<>();
        imgSearchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.male));
        imgSearchIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        editText.setHint("Search Patient For Billing");
        mAdapter = new SearchDialogAdapter(mRegisteredPatientData, type, this);
        break;
    }

    Log.d(LOG_TAG, "searchable data: " + searchableDatas.size());
    LinearLayoutManager mLayoutManagerAttributes =
            new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(mLayoutManagerAttributes);
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(mAdapter);
    return dialog;
  }

  @Override
  public void addItem(String data) {
  }

  @Override
  public void onItemEdit(int position) {

  }

  /**
   * Reports the chosen row and then dismisses. PATIENT and PATIENT_QUEUED send callerFragment
   * first and then the profile id; PATIENT_BILLED skips callerFragment and sends the bill id in
   * the cursorId parameter.
   */
  @Override
  public void onItemForwarded(int position) {

    if (mPatientData != null) {
      Patient patient = mPatientData.get(position).getPatient();
      mListener.callerFragment(ADD_PATIENT_SEARCH_CALLER);
      mListener.onSearchItemSelected(patient.getProfileId(), patient.getName());

    } else if (mRegisteredPatientData != null) {
      switch (type) {

        case SearchDialogAdapter.PATIENT_QUEUED:
          mListener.callerFragment(SEARCH_FRAG_CALLER);
          mListener.onSearchItemSelected(mRegisteredPatientData.get(position).getPatient().getProfileId(),
                  mRegisteredPatientData.get(position).getName());
          break;
        case SearchDialogAdapter.PATIENT_BILLED:
          mListener.onSearchItemSelected(mRegisteredPatientData.get(position).getBillId(),
                  mRegisteredPatientData.get(position).getName());
          break;
      }
    }
    getDialog().dismiss();
  }

  /**
   * Turns the typed text into a LIKE literal and restarts the loader, which replaces any query
   * still running.
   */
  @Override
  public void doSearch(CharSequence s) {
    Bundle bundle = new Bundle();
    // quoted and escaped SQL literal of the form '%text%'
    String queryString = DatabaseUtils.sqlEscapeString("%" + s.toString() + "%");
    bundle.putString(QUERY, queryString);
    Log.d(LOG_TAG, "selectionArgs: " + queryString);
    // Example: typing "ram" stores "'%ram%'" under QUERY.
    getLoaderManager().restartLoader(Utility.UNIFORM_SEARCH_LOADER, bundle, this);
  }

  @Override
  public void clearSearch() {
    getDialog().dismiss();
  }

  /**
   * Builds the query for the current type. With null args (the initial load) selection stays null
   * and every row is returned.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri uri = Uri.EMPTY;
    String[] projection = new String[]{
            ""
    };
    String sortBy = "";
    String selection = null;
    if (args != null) {
      // Strips quotes and percent signs to classify the text. "'%98%'" gives "98", a phone search;
      // "'%-12%'" gives "-12", a username search; "'%ram%'" gives "ram", a name search. An empty
      // query leaves "", which isDigitsOnly accepts, so the phone branch runs with '%%'.
      String queryType = args.getString(QUERY).replace("'", "").replace("%", "");
      Log.d(LOG_TAG, "is digits only: " + TextUtils.isDigitsOnly(queryType) + " qq:- " + queryType);
      if (TextUtils.isDigitsOnly(queryType)) {
        Log.d(LOG_TAG, "is digits only: ");
        // The escaped literal is pasted into the selection, so selectionArgs is null in the
        // CursorLoader below.
        selection = "patient_phone LIKE "
                + args.getString(QUERY);
      } else if (queryType.contains("-")) {
        selection = "pat_username LIKE "
                + args.getString(QUERY);
      } else {
        selection = "patient_name LIKE "
                + args.getString(QUERY);
      }
    }
    // A type matching no case keeps the empty URI and the projection holding a single empty column
    // name.
    switch (type) {
      case SearchDialogAdapter.PATIENT:
        uri = PharmacyContract.PatientEntry.CONTENT_URI;
        sortBy = "datetime(recent) DESC";
        projection = PATIENT_COLUMNS;
        break;
      case SearchDialogAdapter.PATIENT_QUEUED:
        // mDisplayTime goes through Utility.getHoursBeforeDate to produce the date part of the
        // registration URI.
        uri = PharmacyContract.PatientRegistrationEntry.buildRegistrationTypeWithDate(
                Utility.PATIENT_QUEUED_QUERY,
                null,
                Utility.getHoursBeforeDate(mDisplayTime));
        sortBy = "datetime(recent) DESC";
        projection = REGISTRATION_COLUMNS;
        break;
      case SearchDialogAdapter.PATIENT_BILLED:
        uri = PharmacyContract.BillsEntry.CONTENT_URI;
        sortBy = "updated_date DESC ";
        projection = REGISTERED_PATIENT_BILL_COLUMNS;
        break;
    }
    Log.d(LOG_TAG, "search Query: " + uri + " selection: " + selection);
    return new CursorLoader(getActivity(), uri, projection, selection, null, sortBy);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    Log.d(LOG_TAG, " cursor data: search " + DatabaseUtils.dumpCursorToString(data));
    switch (type) {
      case SearchDialogAdapter.PATIENT:
        Log.d(LOG_TAG, "inside onLoadFinsish Patient: ");
        Patient patient;
        PatientData patientData;
        ArrayList<PatientData> patientDatas = new ArrayList<>();
        mPatientData.clear();
        // Rows are read by the *_SCOPE_ALL positions of PATIENT_COLUMNS; email, address and web id
        // are read but not set on the Patient.
        while (data.moveToNext()) {
          String name = data.getString(COL_PATIENT_NAME_SCOPE_ALL);
          String phone = data.getString(COL_PATIENT_PHONE_SCOPE_ALL);
          int patientId = data.getInt(COL_PATIENT_ID_SCOPE_ALL);
          float age = data.getFloat(COL_PATIENT_AGE_SCOPE_ALL);
          String sex = data.getString(COL_PATIENT_SEX_SCOPE_ALL);
          String relationShip = data.getString(COL_PATIENT_RELATIONSHIP_SCOPE_ALL);
          String patientImage = data.getString(COL_PATIENT_IMAGE_SCOPE_ALL);
          String ageType = data.getString(COL_PATIENT_AGE_TYPE_SCOPE_ALL);
          String patientEmail = data.getString(COL_PATIENT_EMAIL_SCOPE_ALL);
          String patientAddress = data.getString(COL_PATIENT_ADDRESS_SCOPE_ALL);
          int patientWebId = data.getInt(COL_PATIENT_WEB_ID_SCOPE_ALL);
          String fatherName = data.getString(COL_PATIENT_FATHER_NAME_SCOPE_ALL);
          String motherName = data.getString(COL_PATIENT_MOTHER_NAME_SCOPE_ALL);
          String pat_usename = data.getString(COL_PATIENT_USERNAME_SCOPE_ALL);
          patient = new Patient();
          patient.setName(name);
          patient.setPhoneNumber(phone);
          patient.setProfileId(patientId);
          patient.setGender(sex);
          patient.setAge(age);
          patient.setAgeType(ageType);
          patient.setFatherName(fatherName);
          patient.setMotherName(motherName);
          patient.setPatientEmail(patientEmail);
          patient.setPhotoUrl(patientImage);
          patient.setRelationship(relationShip);
          patient.setUsername(pat_usename);
          Log.d(LOG_TAG, "patient phone: " + phone);
          patientData = new PatientData(name, SearchDialogAdapter.PATIENT_VIEW_TYPE);
          patientData.setPatient(patient);
          Log.d(LOG_TAG, "patient phone from patient data: " + patientData.getPhoneNumber());
          patientDatas.add(patientData);
        }
        // An empty cursor leaves mPatientData cleared, so the list shows nothing; the size check
        // also keeps the get(0) in the log in range.
        if (patientDatas.size() > 0) {
          mPatientData.addAll(patientDatas);
          Log.d(LOG_TAG, "phone number from data: " + mPatientData.get(0).getPhoneNumber());
        }

        break;
      case SearchDialogAdapter.PATIENT_QUEUED:
        RegisteredPatientData registeredPatientData;
        ArrayList<RegisteredPatientData> registeredPatientDatas = new ArrayList<>();
        mRegisteredPatientData.clear();
        while (data.moveToNext()) {
          // Columns come from REGISTRATION_COLUMNS: 0 is the registration id, 3 the patient id, 4
          // the username.
          int cursorId = data.getInt(COL_REGISTRATION_ID);
          String name = data.getString(COL_PATIENT_NAME);
          String phoneNumber = data.getString(COL_PATIENT_PHONE);
          String userName = data.getString(COL_PATIENT_USERNAME);
          int profileId = data.getInt(COL_PATIENT_ID);
          Log.d(LOG_TAG, "patientId: " + profileId);
          Patient mPatient = new Patient();
          mPatient.setName(name);
          mPatient.setProfileId(profileId);
          mPatient.setPhoneNumber(phoneNumber);
          mPatient.setUsername(userName);
          registeredPatientData = new RegisteredPatientData(mPatient, SearchDialogAdapter.REGISTERED_PATIENT_VIEW_TYPE);
          registeredPatientDatas.add(registeredPatientData);
        }
        if (registeredPatientDatas.size() != 0)
          mRegisteredPatientData.addAll(registeredPatientDatas);
        break;
      case SearchDialogAdapter.PATIENT_BILLED:
        RegisteredPatientData registeredPatientData1;
        ArrayList<RegisteredPatientData> registeredPatientDatas1 = new ArrayList<>();
        mRegisteredPatientData.clear();
        // If a NullPointerException is thrown inside the loop, the rows read so far are dropped
        // and the list stays cleared, because addAll runs only after the loop ends.
        try {
          while (data.moveToNext()) {
            int cursorId = data.getInt(COL_REGISTRATION_ID);
            int billId = data.getInt(COL_PAT_BILL_BILL_ID);
            String name = data.getString(COL_PAT_BILL_PATIENT_NAME);
            String phoneNumber = data.getString(COL_PAT_BILL_PATIENT_PHONE);
            int doctorId = data.getInt(COL_PAT_BILL_DOCTOR_ID);
            int patientId = data.getInt(COL_PAT_BILL_PATIENT_ID);
            int prescriptionFlag = data.getInt(COL_PAT_BILL_REGISTRATION_PRESCRIPTION_FLAG);
            String userName = data.getString(COL_PAT_BILL_USERNAME);
            String relationship = data.getString(COL_PAT_BILL_PATIENT_RELATIONSHIP);

            Patient mPatient = new Patient();
            mPatient.setName(name);
            mPatient.setProfileId(patientId);
            mPatient.setPhoneNumber(phoneNumber);
            mPatient.setRelationship(relationship);
            mPatient.setUsername(userName);
            registeredPatientData1 = new RegisteredPatientData();
            registeredPatientData1.setPatient(mPatient);
            registeredPatientData1.setRegId(cursorId);
            registeredPatientData1.setBillId(billId);
            registeredPatientData1.setDoctorId(doctorId);
            // Only the stored value 1 counts as a prescription; 0, other numbers or a null read as
            // 0 give false.
            registeredPatientData1.setPrescriptionFlag(prescriptionFlag == 1 ? true : false);
            registeredPatientData1.setViewType(SearchDialogAdapter.REGISTERED_PATIENT_VIEW_TYPE);
            registeredPatientDatas1.add(registeredPatientData1);
          }
          if (registeredPatientDatas1.size() != 0)
            mRegisteredPatientData.addAll(registeredPatientDatas1);
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
        break;
    }
    // Null when the type matched no case in onCreateDialog.
    if (mAdapter != null)
      mAdapter.notifyDataSetChanged();

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  /**
   * Restarts UNIFORM_SEARCH_LOADER with no query, which reloads every row of the current type.
   */
  public void addData() {
    getLoaderManager().restartLoader(Utility.UNIFORM_SEARCH_LOADER, null, this);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (!(activity instanceof AddSearchDialogFragment.OnSearchDialogFragmentListener)) {
      throw new RuntimeException(activity.toString()
              + " must implement OnFragmentInteractionListener");
    }
    mListener = (AddSearchDialogFragment.OnSearchDialogFragmentListener) activity;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof AddSearchDialogFragment.OnSearchDialogFragmentListener)) {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
    mListener = (AddSearchDialogFragment.OnSearchDialogFragmentListener) context;
  }

  public void closeDialog() {
    getDialog().dismiss();
  }

  /**
   * Implemented by the host activity. For PATIENT_BILLED the cursorId argument is a bill id; for
   * the other types it is a patient profile id.
   */
  public interface OnSearchDialogFragmentListener {
    void onSearchItemSelected(int cursorId, String textSelected);

    void callerFragment(int caller);
  }
}
