/*
 * Runs a peer-to-peer text link over one TCP socket that carries newline-terminated messages, and
 * stores invoices it receives in the local SQLite database. Building a ChatConnection starts a
 * server thread listening on port 1300. Either an accepted peer or connectToServer creates a
 * ChatClient, whose sending thread opens the socket if none exists, sends the pending
 * registered-patient list as JSON or the bill fetch command, and then starts a receiving thread.
 * All threads share the single mSocket, which setSocket replaces. Each received line is tried as a
 * list of sync acknowledgements and then as an invoice, which is written to the patient,
 * registration and bill tables before a status line is sent back.
 */
package com.selvoto.pharmacyapp.dnssd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.data.PharmacyDbHelper;
import com.selvoto.pharmacyapp.data.dto.InvoiceDataFormatted;
import com.selvoto.pharmacyapp.data.dto.Medicine;
import com.selvoto.pharmacyapp.data.dto.Patient;
import com.selvoto.pharmacyapp.data.dto.ReceivedPatientData;
import com.selvoto.pharmacyapp.data.dto.RegisteredPatientData;
import com.selvoto.pharmacyapp.data.dto.Vaccination;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Owns the shared socket and the Handler that all threads report to; the listening thread starts
 * inside each constructor, so an instance accepts peers as soon as it exists.
 */
public class ChatConnection {

  public static final String LOG_TAG = "ChatConnection";

  /**
   * Gets every sent and received text through updateMessages; posts come from the server, sending
   * and receiving threads and are handled on the Handler's own Looper thread.
   */
  private Handler mUpdateHandler;
  private OnChatConnectionListener mListener;
  private Context mContext;
  private ChatServer mChatServer;
  private ChatClient mChatClient;
  /**
   * The one connection every thread reads and writes; it is only assigned through setSocket, so a
   * replacement always goes through its close logic.
   */
  private Socket mSocket;

  private Thread mRecThread;
  /**
   * Stays -1 until the server thread has bound its ServerSocket, then holds the bound port.
   */
  private int mPort = -1;
  /**
   * Decides whether a newly inserted patient keeps its web id and photo URL; while false the row
   * gets web id -1 and no image column. It starts false and no method in this class assigns it.
   */
  private boolean mOnlineMode = false;

  /**
   * Leaves mListener and mContext unset; only the three-argument constructor supplies the Context
   * that invoice storage passes to PharmacyDbHelper.
   */
  public ChatConnection(Handler handler) {
    mUpdateHandler = handler;
    mChatServer = new ChatServer(handler);
  }

  public ChatConnection(Handler handler, OnChatConnectionListener listener, Context context) {
    mListener = listener;
    mUpdateHandler = handler;
    mChatServer = new ChatServer(handler);
    mContext = context;
  }

  /**
   * Stops the server first, by interrupting it and closing its socket, then closes the shared
   * socket through the client when one exists.
   */
  public void tearDown() {
    mChatServer.tearDown();
    if (mChatClient != null) {
      mChatClient.tearDown();
    }
  }

  /**
   * Replaces any existing client; the new sending thread reuses mSocket if a peer already
   * connected, otherwise it dials address:port, and then it sends the bill fetch command.
   */
  public void connectToServer(InetAddress address, int port) {
    mChatClient = new ChatClient(address, port);
  }

  /**
   * Like the two-argument form, but a non-empty list is sent as a JSON array in place of the fetch
   * command.
   */
  public void connectToServer(InetAddress address, int port, ArrayList<RegisteredPatientData> registeredPatientDatas) {
    mChatClient = new ChatClient(address, port, registeredPatientDatas);
  }

  /**
   * Does nothing until a client exists, since the client owns the write path.
   */
  public void sendMessage(String msg) {
    if (mChatClient != null) {
      mChatClient.sendMessage(msg);
    }
  }

  public int getLocalPort() {
    return mPort;
  }

  public void setLocalPort(int port) {
    mPort = port;
  }

  /**
   * Wraps msg in a Bundle under the key msg and posts it in a new Message; synchronized, so posts
   * from several threads go through one at a time.
   */
  public synchronized void updateMessages(String msg, boolean local) {
    Log.e(LOG_TAG, "Updating message: " + msg);
    Bundle messageBundle = new Bundle();
    messageBundle.putString("msg", msg);

    Message message = new Message();
    message.setData(messageBundle);
    mUpdateHandler.sendMessage(message);
  }

  /**
   * Closes the old socket only if it reports connected, then stores the new one, which may be
   * null. Any thread blocked reading the closed socket gets an exception and ends.
   */
  private synchronized void setSocket(Socket socket) {
    Log.d(LOG_TAG, "setSocket being called.");
    if (mSocket != null) {
      Log.d(LOG_TAG, "previous socket not null");
      if (mSocket.isConnected()) {
        Log.d(LOG_TAG, "previous socket is connected");
        try {
          mSocket.close();
        } catch (IOException e) {
          Log.d(LOG_TAG, "couldnt close the socket" + e.toString());
          e.printStackTrace();
        }
      }
    }
    if (socket == null) {
      Log.d(LOG_TAG, "Setting a null socket.");
    }
    mSocket = socket;
  }

  private Socket getSocket() {
    return mSocket;
  }

  /**
   * Owns the listening socket and its accept thread; both ChatConnection constructors build one,
   * so every instance listens.
   */
  private class ChatServer {
    ServerSocket mServerSocket = null;
    Thread mThread = null;

    public ChatServer(Handler handler) {
      mThread = new Thread(new ServerThread());
      mThread.start();
    }

    /**
     * Interrupting alone does not wake a thread blocked in accept; closing the ServerSocket makes
     * accept throw, which ends the loop through the IOException handler.
     */
    public void tearDown() {
      mThread.interrupt();
      try {
        // null when the socket is not made yet or could not be bound
        if (mServerSocket != null) {
          mServerSocket.close();
        }
      } catch (IOException ioe) {
        Log.e(LOG_TAG, "Error when closing server socket.");
      }
    }

    class ServerThread implements Runnable {

      @Override
      public void run() {

        try {
          // Fixed port; if binding fails, the thread ends in the catch below, leaving
          // mServerSocket null and the local port at -1.
          mServerSocket = new ServerSocket(1300);
          setLocalPort(mServerSocket.getLocalPort());

          // The interrupt flag is only checked between connections, because accept does not return
          // on interrupt.
          while (!Thread.currentThread().isInterrupted()) {
            Log.d(LOG_TAG, "ServerSocket Created, awaiting connection");
            // Blocks until a peer connects; the accepted socket replaces, and closes, any
            // connected previous one.
            setSocket(mServerSocket.accept());
            Log.d(LOG_TAG, "Connected.");
            // The first peer gets a ChatClient built from its remote address and port; because
            // mSocket is already set, that client's sending thread talks over this socket and does
            // not dial. After that, each new peer only starts another receiving thread on the
            // existing client.
            if (mChatClient == null) {
              InetAddress address = getSocket().getInetAddress();
              int port = getSocket().getPort();
              mChatClient = new ChatClient(address, port);
            } else {
              mChatClient.receiveMessage();
            }
          }
        } catch (IOException e) {
          // Also the normal exit after tearDown closes the socket while accept is blocked.
          Log.e(LOG_TAG, "Error creating ServerSocket: ", e);
          e.printStackTrace();
        }
      }
    }
  }


  /**
   * Callback type held in mListener by the three-argument constructor.
   */
  public interface OnChatConnectionListener {
    public void onSocketSet();
  }

  /**
   * Sends the opening message and reads replies; every instance uses the outer mSocket rather than
   * a socket of its own, and writes invoices through the outer mContext.
   */
  private class ChatClient {
    private InetAddress mAddress;
    private int PORT;
    private final String CLIENT_TAG = "ChatClient";
    /**
     * Text line sent as the opening message when there is no registered-patient list to push.
     */
    private String FETCH_BILL_COMMAND = "bill_pharmacy";

    private Thread mSendThread;
    private Thread mRecThread;
    /**
     * Sent as JSON by the sending thread, then set to null so the list goes out only once.
     */
    private ArrayList<RegisteredPatientData> mRegisteredPatientDatas;

    public ChatClient(InetAddress address, int port) {

      Log.d(CLIENT_TAG, "Creating chatClient");
      this.mAddress = address;
      this.PORT = port;

      mSendThread = new Thread(new SendingThread());
      mSendThread.start();
    }

    public ChatClient(InetAddress address, int port, ArrayList<RegisteredPatientData> registeredPatientDatas) {

      Log.d(CLIENT_TAG, "Creating chatClient");
      this.mAddress = address;
      this.PORT = port;

      mSendThread = new Thread(new SendingThread());
      mSendThread.start();
      mRegisteredPatientDatas = registeredPatientDatas;
    }

    /**
     * Writes one received invoice in a single transaction and returns the new bills_entry row id,
     * or -1. A known username with a registration for the same doctor flags the newest such
     * registration (highest _id) and bills against it; a known username without one gets a new
     * registration; an unknown username gets a patient row first. Example: the username is patient
     * 7, the doctor is 3, and registrations 10 and 12 match, so row 12 gets prescription_flag 1
     * and the bill uses reg id 12.
     */
    private int getBillIdAndUpdatePrescriptionFlag(InvoiceDataFormatted data) {
      //open the prescription table and update the prescription flag against prescription details table.
      SQLiteDatabase database = new PharmacyDbHelper(mContext).getWritableDatabase();
      database.beginTransaction();

      int billId = -1;
      try {
        // Stays -1 when no row matches; only ids above zero count as found below.
        int patientId = -1;
        Cursor cursor = database.query("patient", null, "pat_username = ?", new String[]{data
            .getPatient().getUsername()}, null, null, null);
        if (cursor.moveToNext()) {
          patientId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        Log.d(LOG_TAG, "patient id is " + patientId);
        if (patientId > 0) {
          Log.d(LOG_TAG, "doctor id is " + data.getDoctorId());
          Cursor regCursor = database.query("patient_reg_entry", null, "patient_id = ? and doctor_id = ? ", new String[]{String.valueOf(patientId), String.valueOf(data.getDoctorId())}, null, null, "_id DESC");
          int regId = -1;
          if (regCursor.moveToNext()) {
            regId = regCursor.getInt(regCursor.getColumnIndex("_id"));
            //patient is already there with latest registration date
          }
          Log.d(LOG_TAG, "reg id is " + regId);
          regCursor.close();

          if (regId > 0) {
            //patient registration is already done,
            ContentValues prescriptionContentValues = new ContentValues();
            prescriptionContentValues.put("prescription_flag", 1);
            long updatedCount = database.update("patient_reg_entry", prescriptionContentValues, "_id = ?", new String[]{String.valueOf(regId)});
            // The bill is inserted only if the flag update changed a row.
            if(updatedCount>0){
              billId = (int)updateBillingData(data, regId, database);
            }
            Log.d(LOG_TAG, "updated count "+updatedCount +" and "+billId);
          } else {
            //need to insert patient registration data and bill data
            data.getPatient();
            // New registrations start with sync_flag as the text 0, prescription_flag 1 and visit
            // type SICK, the same values the new-patient branch below uses.
            ContentValues patRegContentValues = new ContentValues();
            patRegContentValues.put("patient_id", patientId);
            patRegContentValues.put("reg_date", Utility.getCurrentDate());
            patRegContentValues.put("sync_flag", "0");
            patRegContentValues.put("update_flag", 0);
            patRegContentValues.put("doctor_id", data.getDoctorId());
            patRegContentValues.put("re_register_flag", 0);
            patRegContentValues.put("prescription_flag", 1);
            patRegContentValues.put("visit_type", "SICK");
            long id = database.insert("patient_reg_entry", null, patRegContentValues);
            if (id > 0) {
              billId = (int)updateBillingData(data, (int) id, database);
            } else {
              Log.d(LOG_TAG, "failed to insert into registration table");
            }
            Log.d(LOG_TAG, "bill id: " + billId);
          }
        } else {
          //patient is not there also
          Patient patientFormatted = data.getPatient();
          ContentValues patContentValues = new ContentValues();

          patContentValues.put("patient_name", patientFormatted.getName());
          patContentValues.put("fathers_name", patientFormatted.getFatherName());
          patContentValues.put("mothers_name", patientFormatted.getMotherName());
          patContentValues.put("patient_age", patientFormatted.getAge());
          patContentValues.put("dob", patientFormatted.getDob());
          patContentValues.put("pat_username", patientFormatted.getUsername());
          patContentValues.put("patient_age_type", patientFormatted.getAgeType());
          patContentValues.put("patient_phone", patientFormatted.getPhoneNumber());
          patContentValues.put("address_area", patientFormatted.getArea());
          patContentValues.put("pin_code", patientFormatted.getPinCode());
          patContentValues.put("relationship", patientFormatted.getRelationship());
          patContentValues.put("patient_email", patientFormatted.getPatientEmail());

          patContentValues.put("patient_sex", patientFormatted.getGender());

          if(mOnlineMode){
            patContentValues.put("patient_web_id", patientFormatted.getWebId());
            patContentValues.put("patient_image", patientFormatted.getPhotoUrl());
          }else{
            patContentValues.put("patient_web_id", -1);
          }
          patContentValues.put("recent", Utility.getCurrentDate());
          // insert returns -1 on failure, which skips both the registration and the bill and
          // leaves billId at -1.
          long id = database.insertWithOnConflict("patient", null, patContentValues, SQLiteDatabase.CONFLICT_REPLACE);
          Log.d(LOG_TAG, "inserted patient id is: " + (int) id);
          //patient table
          if (id > 0) {

            ContentValues patRegContentValues = new ContentValues();
            patRegContentValues.put("patient_id", (int)id);
            patRegContentValues.put("reg_date", Utility.getCurrentDate());
            patRegContentValues.put("sync_flag", "0");
            patRegContentValues.put("update_flag", 0);
            patRegContentValues.put("doctor_id", data.getDoctorId());
            patRegContentValues.put("re_register_flag", 0);
            patRegContentValues.put("prescription_flag", 1);
            patRegContentValues.put("visit_type", "SICK");
            long regId = database.insert("patient_reg_entry", null, patRegContentValues);
            if (regId > 0) {
              billId = (int)updateBillingData(data, (int) regId, database);
            } else {
              Log.d(LOG_TAG, "failed to insert into registration table");
            }
            Log.d(LOG_TAG, "bill id: " + billId);
          } else {
            Log.d(LOG_TAG, "failed to insert new patient");
          }
        }
        // Reached whenever nothing threw, so rows written before a failed later insert, such as a
        // registration without a bill, are still committed; only an exception rolls the whole
        // invoice back.
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        // Each invoice opens and closes its own database connection.
        database.close();
      }

      return billId;
    }

    /**
     * Inserts the bill header for regId and then its medicine and vaccine lines inside the
     * caller's open transaction, returning the header id or -1. No lines are written when the
     * header insert fails. A new bill has nothing paid and no discount.
     */
    private long updateBillingData(InvoiceDataFormatted data, int regId, SQLiteDatabase database) {
      ContentValues billingContentValues = new ContentValues();
      billingContentValues.put("doc_id", data.getDoctorId());
      billingContentValues.put("consultation_fee", data.getConsultation_fee());
      billingContentValues.put("patient__reg_id", regId);
      //for registered patients
      billingContentValues.put("billed_patient_user_name", "");
      billingContentValues.put("updated_date", Utility.getCurrentDate());
      billingContentValues.put("amount_paid", 0);
      billingContentValues.put("total_discount", 0);

      long id = database.insertWithOnConflict("bills_entry", null, billingContentValues, SQLiteDatabase.CONFLICT_REPLACE);

      Log.d(LOG_TAG, " bill inserted id " + id);

      if (id > 0) {
        if (data.getListOfMedicine() != null && data.getListOfMedicine().size() > 0) {
          // Only consecutive entries with the same name merge into one medicine_bills_entry row,
          // because each name is compared only with the one before it. Example with dosed
          // quantities A(2), A(3), B, A(4): A is inserted as 2 and updated to 5, B is inserted,
          // and a second A row is inserted as 4.
          String previousMedName = "";
          //for same medicine having diff quantity we need to club them together
          long latestMedId = -1;
          float prevMedQuantity = 0f;
          for (Medicine medicine : data.getListOfMedicine()) {

            String medicineName = medicine.getName();
            if (!medicineName.equals(previousMedName)) {
              ContentValues medicineContentValues = new ContentValues();
              medicineContentValues.put("medicine_name", medicine.getName());
              medicineContentValues.put("med_price", medicine.getPrice());
              float quantity = 1f;
              // A dose-based route whose quantity is not the default is billed at its computed
              // total; any other route is billed as one unit.
              if (Utility.checkDoseExist(medicine.getRoute()) && !Utility.checkIfDefaultQuantity(medicine.getRoute())) {
                medicineContentValues.put("med_quantity", medicine.getMedicineQuantity().totalQuantity());
                quantity = medicine.getMedicineQuantity().totalQuantity();
              } else {
                medicineContentValues.put("med_quantity", 1);
              }
              medicineContentValues.put("bill_id", id);
              medicineContentValues.put("med_discount", 0);
              medicineContentValues.put("med_item_billed", 1);
              medicineContentValues.put("medicine_id", medicine.getGoFrugalItemId());
              latestMedId = database.insertWithOnConflict("medicine_bills_entry", null, medicineContentValues, SQLiteDatabase.CONFLICT_REPLACE);
              Log.d(LOG_TAG, "med bill id " + latestMedId);
              previousMedName = medicineName;
              prevMedQuantity = quantity;
            } else {
              //this means a medicine bill has already been inserted into
              if (latestMedId != -1) {
                ContentValues medicineContentValues = new ContentValues();
                if (Utility.checkDoseExist(medicine.getRoute()) && !Utility.checkIfDefaultQuantity(medicine.getRoute())) {
                  // Adds to the carried total rather than rereading the row, e.g. a carried 5 plus
                  // this entry's 4 gives 9; an entry without a dose adds 1.
                  medicineContentValues.put("med_quantity", medicine.getMedicineQuantity().totalQuantity() + prevMedQuantity);
                } else {
                  medicineContentValues.put("med_quantity", prevMedQuantity + 1f);
                }
                // Carries the new total forward so a third consecutive duplicate adds to it.
                prevMedQuantity = medicineContentValues.getAsFloat("med_quantity");
                database.update("medicine_bills_entry", medicineContentValues,
                    "_id =? ", new String[]{String.valueOf(latestMedId)});
              }
            }
          }
        }

        // Each vaccination becomes its own row with quantity 1 and vacc_id -1; repeated names are
        // not merged.
        if (data.getVaccinationList() != null && data.getVaccinationList().size() > 0) {
          for (Vaccination vaccination : data.getVaccinationList()) {
            ContentValues vaccinationContentValues = new ContentValues();
            vaccinationContentValues.put("vaccine_name", vaccination.getName());
            vaccinationContentValues.put("vacc_price", vaccination.getPrice());
            vaccinationContentValues.put("vacc_quantity", 1);
            vaccinationContentValues.put("bill_id", id);
            vaccinationContentValues.put("vacc_discount", 0);
            vaccinationContentValues.put("vacc_id", -1);
            vaccinationContentValues.put("vacc_item_billed", 1);
            long vaccId = database.insertWithOnConflict("vaccine_bills_entry", null, vaccinationContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            Log.d(LOG_TAG, "vacc bill id " + vaccId);
          }
        }


      }

      return id;
    }

    /**
     * Closing the shared socket also ends any receiving thread blocked in readLine, through its
     * IOException handler.
     */
    public void tearDown() {
      try {
        if (getSocket() != null) {
          getSocket().close();
        }
      } catch (IOException ioe) {
        Log.e(CLIENT_TAG, "Error when closing server socket.");
      }
    }

    /**
     * Each call starts another reader on the current socket; the field keeps only the most recent
     * thread.
     */
    public void receiveMessage() {
      Log.d(LOG_TAG, "Receive thread starting");
      mRecThread = new Thread(new ReceivingThread());
      mRecThread.start();
    }

    /**
     * Writes msg followed by a line terminator, which is how the peer's readLine splits messages,
     * then posts msg to the handler. Any exception, including one from a missing socket, is caught
     * and logged before updateMessages runs. Once the stream is obtained, PrintWriter does not
     * throw on write errors, so the handler is told either way.
     */
    public void sendMessage(String msg) {

      Log.d(LOG_TAG, "patient details inside send message: " + msg);
      try {
        Socket clientSocket = getSocket();
        if (clientSocket == null) {
          Log.d(CLIENT_TAG, "Socket is null, wtf?");
        } else if (clientSocket.getOutputStream() == null) {
          Log.d(CLIENT_TAG, "Socket output stream is null, wtf?");
        }
        // Autoflush on println sends the line at once; every call wraps a new writer around the
        // same socket stream.
        PrintWriter out = new PrintWriter(new BufferedWriter(
            new OutputStreamWriter(getSocket().getOutputStream())), true);
        out.println(msg);
        out.flush();
        updateMessages(msg, true);
      } catch (UnknownHostException e) {
        Log.d(CLIENT_TAG, "Unknown Host", e);
      } catch (IOException e) {
        Log.d(CLIENT_TAG, "I/O Exception", e);
      } catch (Exception e) {
        Log.d(CLIENT_TAG, "Error3", e);
      }
      Log.d(CLIENT_TAG, "Client sent message: " + msg);
    }

    class SendingThread implements Runnable {
      /**
       * Bounds the queue to five pending strings.
       */
      private int QUEUE_CAPACITY = 5;

      BlockingQueue<String> mMessageQueue;

      public SendingThread() {
        mMessageQueue = new ArrayBlockingQueue<String>(QUEUE_CAPACITY);
      }

      @Override
      public void run() {
        try {
          // a peer that connected to our server is already on mSocket
          if (getSocket() == null) {
            // Dialing blocks this thread until it connects or fails; a failure skips the opening
            // message and the receiver and lands in the catches below.
            setSocket(new Socket(mAddress, PORT));
          }
          //sending command to doctor
          if (mRegisteredPatientDatas != null && mRegisteredPatientDatas.size() > 0) {
            //means it is not first time client it is sending details
            Log.d(LOG_TAG, "registered patients size: " + mRegisteredPatientDatas.size());
            Gson gson = new Gson();
            sendMessage(gson.toJson(mRegisteredPatientDatas));
            mRegisteredPatientDatas = null;
          } else {
            //its inital sync with doctor
            Log.d(LOG_TAG, "sending command to fetch bills");
            sendMessage(FETCH_BILL_COMMAND);
          }
          // The receiver starts only after the opening message is written, and it reads the same
          // shared socket.
          receiveMessage();
        } catch (UnknownHostException e) {
          Log.d(CLIENT_TAG, "Initializing socket failed, UHE", e);
        } catch (NoRouteToHostException e) {
          Log.d(CLIENT_TAG, "Initializing socket failed", e);
        } catch (IOException e) {
          Log.d(CLIENT_TAG, "Initializing socket failed, IOE.", e);
        }

        // Takes whatever is already queued after the opening exchange, logging each string, and
        // returns once the queue is empty; it does not wait for messages added later.
        while (!mMessageQueue.isEmpty()) {
          try {
            String msg;
            msg = mMessageQueue.take();
            Log.d(CLIENT_TAG, "Sending thread, message sending" + msg);
          } catch (InterruptedException ie) {
            Log.d(CLIENT_TAG, "Message sending loop interrupted, exiting");
            mSendThread.interrupt();
          }
        }
      }
    }

    /**
     * Reads newline-delimited messages until end of stream or an error, and answers each invoice
     * with a status line on the same socket.
     */
    class ReceivingThread implements Runnable {

      @Override
      public void run() {

        BufferedReader input;
        try {
          // Captures the stream of mSocket once, when the thread starts; if setSocket later
          // installs another socket, this thread keeps reading the old one.
          input = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
          while (!Thread.currentThread().isInterrupted()) {

            String messageStr = null;
            // Blocks until a full line arrives, and readLine does not return on interrupt, so the
            // loop's interrupt check only runs between lines. Null means the peer closed the
            // connection.
            messageStr = input.readLine();
            if (messageStr != null) {
              Log.d(LOG_TAG, "Read from the stream: " + messageStr);
              //a sync acknowledgement list is tried first, then an invoice
              boolean jsonError = false;

              try {
                ArrayList<ReceivedPatientData> dataList = null;
                Gson gson = new Gson();
                // An invoice object fails here because Gson expects an array, and the
                // JsonParseException sends the line to the invoice branch.
                dataList = gson.fromJson(messageStr, new TypeToken<ArrayList<ReceivedPatientData>>() {
                }.getType());
                // an empty line or a JSON null parses to no list
                if (dataList != null) {
                  for (ReceivedPatientData data : dataList) {
                    // Sync acknowledgements are only logged; no reply is sent for them.
                    if (data.isSync()) {
                      Log.d(LOG_TAG, "Data synced");
                    }
                  }
                }

              } catch (JsonParseException e) {
                Log.d(LOG_TAG, "Different data type maybe bill type");
                jsonError = true;
              }

              if (jsonError) {
                try {
                  Gson gson = new Gson();
                  Log.d(LOG_TAG, " Invoice data is there " + messageStr);
                  // A line that is neither an array nor an invoice object throws again and is only
                  // logged, and no reply is sent.
                  InvoiceDataFormatted data = gson.fromJson(messageStr, InvoiceDataFormatted.class);
                  ReceivedPatientData receivedPatientData;
                  if (data != null) {
                    // The database work runs on this receiving thread, so the next line is not
                    // read until the invoice is stored.
                    int billId = getBillIdAndUpdatePrescriptionFlag(data);
                    if (billId > 0) {

                      Log.d(LOG_TAG, "bill id created " + billId);
                      // The reply carries the patient's profile id, the invoice's reg id and the
                      // status 2; the failure branches use -1, and a null parse sends -1 in all
                      // three fields.
                      receivedPatientData = new ReceivedPatientData(data.getPatient().getProfileId(), data.getRegId(), 2);
                      String patientDetails = gson.toJson(data.getPatient());
                      // The stored patient is posted to the handler as JSON, in addition to the
                      // raw line posted below.
                      updateMessages(patientDetails, true);

                    } else {
                      Log.d(LOG_TAG, "bill id is less than 0 " + billId);
                      receivedPatientData = new ReceivedPatientData(data.getPatient().getProfileId(), data.getRegId(), -1);
                    }
                  } else {
                    Log.d(LOG_TAG, "dataformatted is null");
                    receivedPatientData = new ReceivedPatientData(-1, -1, -1);
                  }
                  String billJson = gson.toJson(receivedPatientData);
                  // The status line goes back over the shared socket, and sendMessage also posts
                  // it to the handler.
                  sendMessage(billJson);
                } catch (JsonParseException ex) {
                  Log.d(LOG_TAG, "Different data type not bill type also");
                }
              }
              // Every non-null line is posted raw, whichever branch handled it.
              updateMessages(messageStr, false);
            } else {
              Log.d(LOG_TAG, "The nulls! The nulls!");
              break;
            }
          }
          // Closing the reader closes the socket's input stream, which closes the socket itself.
          input.close();

        } catch (IOException e) {
          // Also reached when another thread closes the socket during readLine, which ends this
          // reader.
          Log.e(LOG_TAG, "Server loop error: ", e);
        }
      }
    }
  }

}
