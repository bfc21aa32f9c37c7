/*
 * Small map of custom properties, an external id and a fixed source string, stored in and read
 * back from the custom blob of a health data record through the health SDK's JSON helpers.
 */
package app.health;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataUtil;

import java.util.HashMap;

public class HealthCustomData {
    public HashMap properties;

    public HealthCustomData(String externalId) {
        properties = new HashMap();
        properties.put("externalId", externalId);
        properties.put("source", "ExampleApp");
    }

    /**
     * Returns null when the record has no custom blob, when the decoded object has no map, or when
     * the map lacks an externalId entry.
     */
    public static String getExternalId(HealthData healthData) {
        HealthCustomData customData = HealthCustomData.fromHealthData(healthData);
        if (customData == null || customData.properties == null || customData.properties.get("externalId") == null)
            return null;

        return (String) customData.properties.get("externalId");
    }

    public static HealthCustomData fromHealthData(HealthData healthData) {
        byte[] blob = healthData.getBlob("custom");
        if (blob == null) {
            return null;
        }

        return (HealthCustomData) HealthDataUtil.getStructuredData(blob, HealthCustomData.class);
    }

    public void saveTo(HealthData healthData) {
        healthData.putBlob("custom", HealthDataUtil.getJsonBlob(this));
    }
}
