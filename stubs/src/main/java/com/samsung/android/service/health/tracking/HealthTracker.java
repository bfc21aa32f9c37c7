package com.samsung.android.service.health.tracking;

import internal.HealthServiceClient;
import internal.TrackerEventRelay;
import internal.TrackerUtils;

import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.service.health.tracking.data.DataPoint;
import com.samsung.android.service.health.tracking.data.DataType;
import com.samsung.android.service.health.tracking.data.ExerciseState;
import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.List;

/**
 * One tracker session for a single tracker type. Every remote call is keyed by the app ID and the
 * tracker type name, so both must match what the service was created with.
 */
public class HealthTracker {
	public String exerciseType;
    public final String TAG = HealthTracker.class.getName();
    public HealthServiceClient serviceClient;
	public final String trackerType;
    public TrackerUserProfile userProfile;
    public boolean exerciseStarted = false;
    public TrackerEventRelay serviceListener;
    public boolean listenerRegistered ;

    public HealthTracker(HealthTrackerType trackerType){
        // The enum is turned into its name string once. Later checks, such as the flush whitelist,
        // compare against this name.
        this.trackerType = TrackerUtils.getTrackerTypeName(trackerType) ;
        this.serviceClient = HealthServiceClient.getInstance();
        this.userProfile = null;
        createHealthTracker();
    }

    public HealthTracker(HealthTrackerType trackerType,TrackerUserProfile profile){
        this.trackerType = TrackerUtils.getTrackerTypeName(trackerType) ;
        this.serviceClient = HealthServiceClient.getInstance();
        this.userProfile = profile ;
        this.createHealthTracker();
    }

    public HealthTracker(HealthTrackerType trackerType,TrackerUserProfile profile, ExerciseType exerciseType){
        this.trackerType = TrackerUtils.getTrackerTypeName(trackerType) ;
        this.exerciseType = TrackerUtils.getExerciseTypeName(exerciseType);
        this.serviceClient = HealthServiceClient.getInstance();
        this.userProfile = profile;
        this.createHealthTracker();
    }

    public HealthTracker(HealthTrackerType trackerType, TrackerUserProfile profile, ExerciseType exerciseType, int no_exercise_datapoint){
        this.trackerType = TrackerUtils.getTrackerTypeName(trackerType);
        this.exerciseType = TrackerUtils.getExerciseTypeName(exerciseType);
        this.serviceClient = HealthServiceClient.getInstance();
        this.userProfile = profile;
        this.createHealthTracker();
    }

    
    /**
     * This is final because every constructor calls it, and an override would run before subclass
     * fields are set. A RemoteException is only printed, so the tracker is still returned when
     * remote creation fails.
     */
    public final void createHealthTracker() {
        try {
            if(serviceClient.serviceInterface == null){
                throw new IllegalStateException("Client binder is null");
            }
            Log.i(this.TAG, "createHealthTracker of trackerType " + this.trackerType + " of appID " + this.serviceClient.appID + " called");
            this.serviceClient.serviceInterface.createTracker(this.serviceClient.appID, this.trackerType, this.userProfile, this.exerciseType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean flush(){
        if(!this.listenerRegistered){
            Log.i(this.TAG,"Listener not set");
            return false;
        }
        // Flush is offered only for these three type names. Any other type logs a message and
        // returns false.
        if(this.trackerType != null && (this.trackerType.equals("ACCELEROMETER")||this.trackerType.equals("PPG_GREEN") || this.trackerType.equals("HEART_RATE"))){
            if (this.serviceClient.serviceInterface != null) {
                try {
                    Log.i(this.TAG, "flush of trackerType " + this.trackerType + " of appID " + this.serviceClient.appID + " called");
                    this.serviceClient.serviceInterface.flush(this.serviceClient.appID, this.trackerType);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        }else{
            Log.i(this.TAG,"Flush Not supported for " + this.trackerType);
        }
        return false;
    }

    public void setEventListener(TrackerEventListener listener){
        Log.i(this.TAG,"setEventListener ");
        // The relay is built only once. A later call with a different listener keeps forwarding to
        // the first one until unsetEventListener clears it.
        if (this.serviceListener == null){
            Log.i(this.TAG,"serviceListner is null");
            this.serviceListener = new TrackerEventRelay(listener,this.trackerType);
        }
        if (this.serviceClient.serviceInterface != null) {
            try {
                Log.i(this.TAG, " of appID " + this.serviceClient.appID + " called  serviceListener:" + this.serviceListener.toString());
                this.serviceClient.serviceInterface.setEventListener(this.serviceClient.appID, this.trackerType, this.serviceListener);
                // This is set only after the remote call succeeds. Both flush and setExerciseState
                // depend on it.
                this.listenerRegistered = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setExerciseData(DataType dataType, float[] info,long[] timeStamp)
    {
        // info must be at least as long as timeStamp, because the loop below indexes both by the
        // timestamp count.
        int dataSize = info.length;
        if(dataSize > 200) throw new IllegalArgumentException("Out of bound Step per minute array size, Max Size can be 200");
        long currentTime = System.currentTimeMillis();
        // This is the time elapsed since the last START on any tracker, because exerciseStartTime
        // is static. The check below reduces to "timestamp earlier than start". For example, with
        // start 1,000,000 and now 1,060,000 the elapsed time is 60,000. A timestamp of 999,000 is
        // then 61,000 old and is rejected.
        long exerciseStartTime = currentTime - TrackerUtils.exerciseStartTime;
        for(int i = 0;i<timeStamp.length;i++){
            // Equal neighbours are allowed. Only a strictly decreasing pair fails.
            if(i!=0 && (timeStamp[i-1] > timeStamp[i])) throw new IllegalArgumentException("TimeStamp array is not sorted");
            if(currentTime - timeStamp[i] > exerciseStartTime) throw new IllegalArgumentException("Timestamp value is before exercise start time or timestamp is not a valid epoch value");
            if(info[i] < 0)   throw new IllegalArgumentException("Step per minute value is negative");
        }
        // With no service interface the call does nothing, and the started check is skipped too.
        if (this.serviceClient.serviceInterface != null) {
            try {
                if(!this.exerciseStarted) throw new IllegalStateException("Exercise is not started yet");
                String type = "";
                // The mapping uses the ordinal, so reordering DataType changes the name sent. Any
                // ordinal other than 0 sends an empty type.
                switch(dataType.ordinal()){
                    case 0:
                        type = "SPM";
                        break;
                }
                Log.i(this.TAG, "setExerciseData of Type:"+type+" of trackerType " + this.trackerType + " of appID " + this.serviceClient.appID + " called");
                this.serviceClient.serviceInterface.setExerciseData(this.serviceClient.appID, this.trackerType,type,info,timeStamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        
        }
    }

    public void setExerciseState(ExerciseState state){
        if(!this.listenerRegistered) throw new IllegalStateException("Listeners are not registered");
        if (this.serviceClient.serviceInterface != null) {
            try {
                // The local flag is changed before the remote call. It is cleared again if a START
                // call throws.
                if(state == ExerciseState.STOP && !exerciseStarted){
                    throw new IllegalStateException("Exercise is not started yet");
                }
                // A second START is ignored, and the earlier start time is kept.
                if(state == ExerciseState.START && this.exerciseStarted){
                    return;
                }
                if(state == ExerciseState.START){
                    TrackerUtils.exerciseStartTime = System.currentTimeMillis();
                    this.exerciseStarted = true;
                }else{
                    // Any state other than START, not just STOP, clears the flag.
                    this.exerciseStarted =false;
                }
                String stateName = "";
                // Ordinals 0 and 3 must stay START and STOP in ExerciseState. Other states send an
                // empty name.
                switch(state.ordinal()){
                    case 0:
                        stateName = "START";
                        break;
                    case 3:
                        stateName = "STOP";
                        break;
                }
                Log.i(this.TAG, "setExerciseState :" + stateName + " of trackerType " + this.trackerType + " of appID " + this.serviceClient.appID + " called");
                this.serviceClient.serviceInterface.setExerciseState(this.serviceClient.appID, this.trackerType,stateName);
            } catch (RemoteException e) {
                if(state == ExerciseState.START){
                    this.exerciseStarted = false;
                }
                e.printStackTrace();
            }

        }
    }

    public void unsetEventListener(){

        if (this.serviceClient.serviceInterface != null) {
            try {
                Log.i(this.TAG, "unsetListener of trackerType " + this.trackerType + " of appID " + this.serviceClient.appID + " called");
                this.serviceClient.serviceInterface.unsetEventListener(this.serviceClient.appID, this.trackerType);
                // For sweat loss, unregistering also ends the exercise locally, so a new START is
                // required afterwards.
                if(TrackerUtils.getTrackerType(this.trackerType) == HealthTrackerType.SWEAT_LOSS){
                    this.exerciseStarted = false;
                }
                this.listenerRegistered = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // This is cleared even when the remote unset failed or there is no interface. In that case
        // listenerRegistered stays true.
        this.serviceListener = null;
    }

    public interface TrackerEventListener {

        void onDataReceived(List<DataPoint> data);

        void onFlushCompleted();

        void onError(TrackerError error);
    }

    public static enum TrackerError{
        PERMISSION_ERROR,
        SDK_POLICY_ERROR
    }


}
