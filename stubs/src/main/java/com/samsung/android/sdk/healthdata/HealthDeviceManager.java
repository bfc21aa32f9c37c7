package com.samsung.android.sdk.healthdata;

import java.util.UUID;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): the local device is
 * this phone, one id for the whole process.
 */
public class HealthDeviceManager {
    private static final HealthDevice LOCAL_DEVICE = new HealthDevice(UUID.randomUUID().toString());

    public HealthDeviceManager(HealthDataStore store) {
    }

    public HealthDevice getLocalDevice() {
        return LOCAL_DEVICE;
    }
}
