package com.samsung.android.service.health.tracking;

import internal.HealthServiceClient;
import internal.TrackerUtils;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.service.health.tracking.data.HealthTrackerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the supported tracker list, fetched from the service once. HealthTrackingService shares a
 * single instance of this class.
 */
public class HealthTrackerCapability{
    public final String TAG = HealthTrackerCapability.class.getName();
    public static HealthTrackerCapability instance;
    public HealthServiceClient serviceClient;
    public List<String> supportedTypeNames = null;
    public List<HealthTrackerType> supportedTypes = new ArrayList<>();

  

    public List<HealthTrackerType> getSupportHealthTrackerTypes(){
        this.serviceClient = HealthServiceClient.getInstance();
        try {
            if(this.serviceClient.serviceInterface == null){
                throw new IllegalStateException("Client binder is null");
            }
            // The list is cached after the first successful fetch, and later calls return the same
            // list object. If the fetch throws RemoteException, the names stay null and an empty
            // list is returned, so the next call retries.
            if(supportedTypeNames == null) {
                this.supportedTypeNames = this.serviceClient.serviceInterface.getSupportedTrackerTypes();
                Log.i(TAG, "supported List: " + this.supportedTypeNames.toString());
                for (String trackerTypeInstance : supportedTypeNames) {
                    this.supportedTypes.add(TrackerUtils.getTrackerType(trackerTypeInstance));
                }
                return this.supportedTypes;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG,"supportedTrackerTypes not null");
        return this.supportedTypes;
    }
    
    
    public String getVersion(){
    	String result  = "1.1.0.003";
        Log.i("HealthTracker Version ",result) ;
        return result;
    }

}
