/*
 * Stores an external id and a fixed "Fenrovo" source marker in a string map. putBlob serializes
 * the map into the "custom" blob of a HealthData record through HealthDataUtil.
 * getExternalIdFromBlob reads that blob back and returns the id, or null when the blob or the id
 * is absent.
 */
package com.fenrovo.fenrovo.model;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataUtil;

import java.util.HashMap;

public class HealthDataCustomField {
	private static final String SOURCE = "source";
	private static final String SOURCE_FENROVO = "Fenrovo";
	private static final String EXTERNAL_ID = "externalId";

	private HashMap<String, String> customJSON = new HashMap<>();

	public HealthDataCustomField(String externalId) {
		this.customJSON.put(EXTERNAL_ID, externalId);
		this.customJSON.put(SOURCE, SOURCE_FENROVO);
	}

	public static String getExternalIdFromBlob(HealthData healthData) {
		HealthDataCustomField customBlob = getFromBlob(healthData);
		// Records without the blob, or whose blob has no externalId, return null.
		if (customBlob != null && customBlob.customJSON!=null && customBlob.customJSON.get(EXTERNAL_ID)!=null) {
			return customBlob.customJSON.get(EXTERNAL_ID);
		}
		return null;
	}

	private static HealthDataCustomField getFromBlob(HealthData healthData) {
		byte[] blob = healthData.getBlob("custom");
		if (blob == null) return null;
		return HealthDataUtil.getStructuredData(blob, HealthDataCustomField.class);
	}

	public void putBlob(HealthData healthData) {
		healthData.putBlob("custom", HealthDataUtil.getJsonBlob(this));
	}
}
