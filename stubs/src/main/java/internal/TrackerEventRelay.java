/*
 * Converts each service reading according to the relay's tracker type name and passes the whole
 * batch to the app's listener in one call; an unmatched name adds no point.
 */
package internal;

import com.samsung.android.service.health.tracking.HealthTracker;
import com.samsung.android.service.health.tracking.data.DataPoint;
import com.samsung.android.service.health.tracking.data.ServiceDataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (Samsung Health Sensor SDK internals): passes the sensor service's readings of one
 * tracker type to the app's listener as data points.
 */
public class TrackerEventRelay {
    private final HealthTracker.TrackerEventListener listener;
    private final String trackerType;

    public TrackerEventRelay(HealthTracker.TrackerEventListener listener, String trackerType) {
        this.listener = listener;
        this.trackerType = trackerType;
    }

    public void onDataReceived(List<ServiceDataPoint> servicePoints) {
        List<DataPoint> points = new ArrayList<>();
        for (ServiceDataPoint point : servicePoints) {
            switch (trackerType) {
                case "BIA":
                    points.add(point.convertBiaToDataPoint());
                    break;
                case "HEART_RATE":
                    points.add(point.convertHrToDataPoint());
                    break;
                case "PPG_GREEN":
                    points.add(point.convertPpgGreenToDataPoint());
                    break;
                case "SWEAT_LOSS":
                    points.add(point.convertSweatLossToDataPoint());
                    break;
                case "ACCELEROMETER":
                    points.add(point.convertAccToDataPoint());
                    break;
                default:
                    break;
            }
        }
        listener.onDataReceived(points);
    }

    public void onFlushCompleted() {
        listener.onFlushCompleted();
    }
}
