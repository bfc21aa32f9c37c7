package com.samsung.android.service.health.tracking;

/**
 * Stand-in (Samsung Health Sensor SDK): told when the connection to the health platform is made,
 * ended or refused.
 */
public interface ConnectionListener {

    void onConnectionSuccess();

    void onConnectionEnded();

    void onConnectionFailed(HealthTrackerException e);
}
