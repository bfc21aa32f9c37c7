package internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.service.health.tracking.ConnectionListener;

/**
 * Stand-in (Samsung Health Sensor SDK internals): the process-wide client of the watch's health
 * platform. Connecting reaches the watch's sensor service, here a plain device stand-in
 * (TrackingDevice), and reports success on the main thread as a service binding does; each
 * connection opens a new session of the device.
 */
public class HealthServiceClient {
    public static final String TAG = "HealthServiceClient";
    public static ConnectionListener connectionListener;
    private static HealthServiceClient instance;

    public String appID;
    public Context context;
    public TrackingDevice serviceInterface;

    public static synchronized HealthServiceClient getInstance() {
        if (instance == null) {
            instance = new HealthServiceClient();
        }
        return instance;
    }

    public void connect(Context context) {
        final ConnectionListener listener = connectionListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            serviceInterface = new TrackingDevice();
            if (listener != null) {
                listener.onConnectionSuccess();
            }
        });
    }

    public void disconnect(Context context) {
        serviceInterface = null;
    }
}
