package internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.ServiceDataPoint;
import com.samsung.android.service.health.tracking.data.ServiceValue;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (Samsung Health Sensor SDK internals): the watch's sensor service. A plain device: it
 * supports every tracker type, keeps the trackers and listeners apps set up, and delivers the
 * readings it is given (deliver) to the listener of their tracker type.
 */
public class TrackingDevice {
    public final Map<String, TrackerUserProfile> trackers = new HashMap<>();
    public final Map<String, String> exerciseStates = new HashMap<>();
    private final Map<String, TrackerEventRelay> listeners = new HashMap<>();

    public List<String> getSupportedTrackerTypes() throws RemoteException {
        List<String> names = new ArrayList<>();
        for (HealthTrackerType type : HealthTrackerType.values()) {
            names.add(type.name());
        }
        return names;
    }

    public void createTracker(String appId, String trackerType, TrackerUserProfile profile, String exerciseType)
            throws RemoteException {
        trackers.put(trackerType, profile);
    }

    public void setEventListener(String appId, String trackerType, TrackerEventRelay relay) throws RemoteException {
        listeners.put(trackerType, relay);
    }

    public void unsetEventListener(String appId, String trackerType) throws RemoteException {
        listeners.remove(trackerType);
    }

    public void flush(String appId, String trackerType) throws RemoteException {
        TrackerEventRelay relay = listeners.get(trackerType);
        if (relay != null) {
            relay.onFlushCompleted();
        }
    }

    public void setExerciseState(String appId, String trackerType, String state) throws RemoteException {
        exerciseStates.put(trackerType, state);
    }

    public void setExerciseData(String appId, String trackerType, String dataType, float[] values, long[] timeStamps)
            throws RemoteException {
    }

    /**
     * Delivers one reading of a tracker type, its values in the order of the type's converter
     * (ServiceDataPoint). Returns false when no listener is set for the type.
     */
    public boolean deliver(String trackerType, long timeStamp, Number... values) {
        TrackerEventRelay relay = listeners.get(trackerType);
        if (relay == null) {
            return false;
        }
        List<ServiceValue> serviceValues = new ArrayList<>();
        for (Number number : values) {
            ServiceValue value = new ServiceValue();
            value.integerValue = number.intValue();
            value.floatValue = number.floatValue();
            value.longValue = number.longValue();
            serviceValues.add(value);
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(timeStamp);
        parcel.writeList(serviceValues);
        parcel.setDataPosition(0);
        ServiceDataPoint point = new ServiceDataPoint(parcel);
        parcel.recycle();
        relay.onDataReceived(Collections.singletonList(point));
        return true;
    }
}
