/*
 * Keeps one process-wide instance that browses the local network for the doctor billing DNS-SD
 * service type, resolves each service found and opens a ChatConnection to it, replacing any
 * earlier one. start must come first: it records the context, starts discovery and CloseService,
 * and leaves discovery alone while mNsdManager is set. As a Handler.Callback, handleMessage tells
 * the billing screen about each message, and a message that parses as a patient with a username
 * triggers onNewBillsInserted. onReset drops the connection and the discovery and hides the
 * service flag, so the next start begins again.
 */
package com.selvoto.pharmacyapp.dnssd;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.Patient;
import com.selvoto.pharmacyapp.service.CloseService;

/**
 * Finds the doctor's app on the local network by DNS-SD and keeps one ChatConnection to it. Its
 * messages reload the billing queue; each stored prescription is announced to the billing screen.
 */
public class DNSSDHelper implements Handler.Callback, ChatConnection.OnChatConnectionListener {

    public static final String LOG_TAG = DNSSDHelper.class.getSimpleName();
    public static final String SERVICE_TYPE = "_doctorbilling._tcp.";
    /**
     * Created lazily by getInstance; all the state below lives in this one static instance, so it
     * outlasts any single billing screen.
     */
    private static DNSSDHelper sInstance;

    /**
     * The context from the latest start call; handleMessage and onReset act on it only when it is
     * a BillingActivity, and connect takes its application context.
     */
    private Context mContext;
    /**
     * Non-null from start until onReset; start uses it as its started-once flag.
     */
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private ChatConnection mConnection;

    /**
     * Synchronized on the class, so two threads cannot each create an instance.
     */
    public static synchronized DNSSDHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DNSSDHelper();
        }
        return sInstance;
    }

    /**
     * Starts discovery once; a later call (a recreated billing screen) only takes the new context.
     */
    public synchronized void start(Context context, final Handler handler) {
        mContext = context;
        // A repeated call keeps the running discovery, so it registers no second listener and does
        // not start CloseService again.
        if (mNsdManager != null) {
            return;
        }
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(LOG_TAG, "discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // Each found service is resolved to host and port before connecting; a failed
                // resolve is only logged and nothing here retries it.
                mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        Log.d(LOG_TAG, "resolve failed " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        // The handler used is the one given to the start call that began
                        // discovery, since the listener captured it then and later calls return
                        // early.
                        connect(serviceInfo, handler);
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.d(LOG_TAG, "service lost");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(LOG_TAG, "discovery stopped");
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(LOG_TAG, "discovery failed " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(LOG_TAG, "stopping discovery failed " + errorCode);
            }
        };
        // Results arrive asynchronously through mDiscoveryListener.
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        context.startService(new Intent(context, CloseService.class));
    }

    /**
     * Synchronized with start and onReset; tearing the old connection down first keeps at most one
     * ChatConnection, and the new one gets the application context rather than the activity.
     */
    private synchronized void connect(NsdServiceInfo serviceInfo, Handler handler) {
        if (mConnection != null) {
            mConnection.tearDown();
        }
        mConnection = new ChatConnection(handler, this, mContext.getApplicationContext());
        mConnection.connectToServer(serviceInfo.getHost(), serviceInfo.getPort());
    }

    /**
     * Tears the connection and the discovery down.
     */
    public synchronized void onReset() {
        if (mConnection != null) {
            mConnection.tearDown();
            mConnection = null;
        }
        if (mNsdManager != null) {
            try {
                // stopServiceDiscovery throws IllegalArgumentException when the listener is not
                // registered, for example when discovery never started; that case is only logged.
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "discovery was not running");
            }
            // Clearing it lets the next start register discovery again.
            mNsdManager = null;
        }
        // Views may only be touched on the main thread, so hiding the flag is posted there;
        // mContext is read when the runnable runs, not when onReset is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof BillingActivity) {
                    ((BillingActivity) mContext).setServiceFlagVisibility(false);
                }
            }
        });
    }

    /**
     * A ChatConnection message: ChatConnection writes SQLite directly, so the queue is told here.
     * A stored prescription is announced by the patient's JSON.
     */
    @Override
    public boolean handleMessage(Message message) {
        // Without a BillingActivity context the message is still reported as handled, but nothing
        // is done with it.
        if (!(mContext instanceof BillingActivity)) {
            return true;
        }
        BillingActivity activity = (BillingActivity) mContext;
        // The flag shows whether a connection is held at the moment this message is handled.
        activity.setServiceFlagVisibility(mConnection != null);
        // Every message notifies the bills URI, whether or not it parses as a patient below.
        activity.getContentResolver().notifyChange(PharmacyContract.BillsEntry.CONTENT_URI, null);
        try {
            // A bundle without msg gives a null string, for which Gson's fromJson returns null;
            // the null check below covers that case.
            Patient patient = new Gson().fromJson(message.getData().getString("msg"), Patient.class);
            // JSON that parses but has no username, such as an empty object, is not counted as a
            // stored prescription.
            if (patient != null && patient.getUsername() != null) {
                activity.onNewBillsInserted();
            }
        } catch (JsonParseException e) {
            Log.d(LOG_TAG, "not a stored prescription");
        }
        return true;
    }

    @Override
    public void onSocketSet() {
    }
}
