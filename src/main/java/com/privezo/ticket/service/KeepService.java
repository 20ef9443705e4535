package com.privezo.ticket.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by App on every launch; it does no work and asks to be restarted if the system kills it.
 */
public class KeepService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
