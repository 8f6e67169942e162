/*
 * Android service that cannot be bound and exists to react when the app's task is removed: it then
 * resets the shared DNSSDHelper singleton and stops itself. Start and create only log.
 */
package com.selvoto.pharmacyapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;

public class CloseService extends Service {
    public static final String LOG_TAG = "CloseService";

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "oncreate close service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "close service starting");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs the reset before stopSelf so the singleton's state is cleared while the service is
        // still alive.
        DNSSDHelper.getInstance().onReset();
        stopSelf();
        Log.d(LOG_TAG, "on task removed called");
    }
}
