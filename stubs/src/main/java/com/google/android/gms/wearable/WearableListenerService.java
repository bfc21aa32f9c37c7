package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in (Google Play services, Wearable Data Layer): a service of the app that the Data Layer
 * starts to tell it of data changes (manifest DATA_CHANGED filters) and of connected nodes.
 */
public class WearableListenerService extends Service {

    void attach(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onConnectedNodes(List<Node> connectedNodes) {
    }
}
