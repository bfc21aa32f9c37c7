package com.samsung.android.service.health.tracking;

import internal.HealthServiceClient;
import internal.TrackerUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.List;

/**
 * Entry point that binds the app to the shared HealthServiceClient and hands out trackers.
 */
public class HealthTrackingService {

    public ConnectionListener connectionListener;
    public Context context;
     /**
     * @param connectionListener
     * @param context
     */
    public HealthTrackingService(ConnectionListener connectionListener, Context context) {
        this.connectionListener = connectionListener;
        this.context = context;
    }
    
    public void connectService(){

        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService", "PrivSDK lib version : "+getTrackingCapability().getVersion());
        HealthServiceClient serviceClient = HealthServiceClient.getInstance();
        String tag = HealthServiceClient.TAG;
        Log.i(tag, "Starting Service connection");
        // These values go on the process-wide client, and the listener is static. The last
        // connectService call therefore decides who receives callbacks.
        serviceClient.appID = this.context.getPackageName();
        serviceClient.context = this.context;
        HealthServiceClient.connectionListener = this.connectionListener;
        PackageManager packageManager = this.context.getPackageManager();
        // Created up front so that either failure path below can report through the listener with
        // its own error code.
        HealthTrackerException exception = new HealthTrackerException(packageManager);
        // The health platform must be installed and at least the minimum required version
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, but only versionCode is read. A missing
            // package throws NameNotFoundException.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo("com.samsung.android.service.health", 64);
            Log.i(tag, "packageInfo version : " + packageInfo.versionCode + " min health version required :130000000");
            // Below this version code the connection fails with OLD_PLATFORM_VERSION, and no
            // binding is attempted.
            if (packageInfo.versionCode < 130000000) {
                exception.errorCode = HealthTrackerException.OLD_PLATFORM_VERSION;
                HealthServiceClient.connectionListener.onConnectionFailed(exception);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            exception.errorCode = HealthTrackerException.PACKAGE_NOT_INSTALLED;
            HealthServiceClient.connectionListener.onConnectionFailed(exception);
            return;
        }
        // Reached only when the platform package is present and new enough.
        serviceClient.connect(this.context);
    }

    public void disconnectService(){

        HealthServiceClient serviceClient = HealthServiceClient.getInstance();
        serviceClient.disconnect(this.context);
    }
    
    /**
     * Returns the instance of HealthTrackerCapability
     *
     * @return the instance of HealthTrackerCapability
     */
    public HealthTrackerCapability getTrackingCapability(){
        HealthTrackerCapability capability;
        // The single capability is created lazily under the class lock, so concurrent callers
        // share one cached list.
        synchronized (HealthTrackerCapability.class) {
            if (HealthTrackerCapability.instance == null) {
                HealthTrackerCapability.instance = new HealthTrackerCapability();
            }
            capability = HealthTrackerCapability.instance;
        }
        return capability;
    }
    public List<HealthTrackerType>supportedTypes ;

    public HealthTracker getHealthTracker(HealthTrackerType type) {
        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService","getHealthTacker of type "+type+" called");
        // Throws IllegalStateException if the service is not yet bound.
        this.supportedTypes = getTrackingCapability().getSupportHealthTrackerTypes();
        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService","supportedList"+this.supportedTypes.toString());
        if(this.supportedTypes != null){
            if (!this.supportedTypes.contains(type)){
                throw new UnsupportedOperationException(type + " not Supported on this device");
            }
        }

        // BIA needs a profile and must use the two-argument overload. Because this check runs
        // after the support check, an unsupported BIA reports UnsupportedOperationException first.
        if(type == HealthTrackerType.BIA){
            throw new IllegalArgumentException("Invalid HealthTrackerType");
        }

        return new HealthTracker(type);
    }

    public HealthTracker getHealthTracker(HealthTrackerType type, TrackerUserProfile profile) {
        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService","getHealthTacker of type "+type+" called");
        this.supportedTypes = getTrackingCapability().getSupportHealthTrackerTypes();

        // Here the type is checked before support, which is the reverse order of the one-argument
        // overload.
        if(type != HealthTrackerType.BIA){
            throw new IllegalArgumentException("HealthTrackerType is not BIA");
        }

        if(this.supportedTypes != null) {
            if (!this.supportedTypes.contains(type)) {
                throw new UnsupportedOperationException(type + " not Supported on this device");
            }
        }
        // The profile is validated before the tracker is constructed, so no remote creation
        // happens with a rejected profile.
        TrackerUtils.validateProfile(profile,type);

        return new HealthTracker(type,profile);
    }

    public HealthTracker getHealthTracker(HealthTrackerType type,TrackerUserProfile profile, ExerciseType exerciseType) {
        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService","getHealthTacker of type "+type+" called");
        this.supportedTypes = getTrackingCapability().getSupportHealthTrackerTypes();

        if(type != HealthTrackerType.SWEAT_LOSS){
            throw new IllegalArgumentException("HealthTrackerType is not SweatLoss");
        }

        if(this.supportedTypes != null) {
            if (!this.supportedTypes.contains(type)) {
                throw new UnsupportedOperationException(type + " not Supported on this device");
            }
        }
        TrackerUtils.validateProfile(profile,type);

        return new HealthTracker(type,profile,exerciseType);
    }

    /**
     * Applies the same type, support and profile checks as the three-argument overload.
     */
    public HealthTracker getHealthTracker(HealthTrackerType type,TrackerUserProfile profile, ExerciseType exerciseType,int no_dp) {
        Log.i("com.samsung.android.service.health.tracking.HealthTrackingService","getHealthTacker of type "+type+" called");
        this.supportedTypes = getTrackingCapability().getSupportHealthTrackerTypes();

        if(type != HealthTrackerType.SWEAT_LOSS){
            throw new IllegalArgumentException("HealthTrackerType is not SweatLoss");
        }

        if(this.supportedTypes != null) {
            if (!this.supportedTypes.contains(type)) {
                throw new UnsupportedOperationException(type + " not Supported on this device");
            }
        }
        TrackerUtils.validateProfile(profile,type);

        return new HealthTracker(type,profile,exerciseType,no_dp);
    }


}
