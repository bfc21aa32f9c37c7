/*
 * Describes a popup that the client gets as JSON: its delay, its type, an experiment id and an
 * action number. The viewed state is kept in shared preferences under a key made from the type
 * alone, so every popup of the same type shares one flag. viewed and linkClicked each start a new
 * thread that sends a tracking request built by toJSONTrackEvent. Errors from that request are
 * ignored.
 */
package com.fenrovo.android.model;

import android.content.Context;

import com.fenrovo.android.utils.FenrovoQuery;
import com.fenrovo.android.utils.SharePref;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupHolder implements Serializable {
	public enum Type implements Serializable {
		QARDIO, TIMESTAMP, TIMESTAMP_GOLD, OURA
	}

	private long delay; //in milliseconds
	private Type type;
	private int userMarketingId;
	private int actionNum;

	/**
	 * A missing key throws JSONException, and a type string that is not a Type constant makes
	 * Type.valueOf throw IllegalArgumentException; the constructor declares both as Exception.
	 */
	public PopupHolder(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		this.delay = jsonObject.getLong("millisecondDelay");
		this.type = Type.valueOf(jsonObject.getString("type"));
		this.userMarketingId = jsonObject.getInt("userExperimentId");
		this.actionNum = jsonObject.getInt("action");
	}

	public long getDelay() {
		return delay;
	}

	public Type getType() {
		return type;
	}

	public int getUserMarketingId() {
		return userMarketingId;
	}

	public int getActionNum() {
		return actionNum;
	}

	/**
	 * The type argument is the event name, such as "viewed" or "clicked", and not the popup Type.
	 */
	public JSONObject toJSONTrackEvent(String type) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("userExperimentId", userMarketingId);
		request.put("type", type);
		request.put("actionId", actionNum);
		return request;
	}

	public boolean beenViewed(Context context) {
		// For type TIMESTAMP the key is "TIMESTAMPviewed".
		return SharePref.getBoolean(context, type + "viewed", false);
	}

	public void viewed(Context context) {
		// The flag is stored before the request is sent, so it stays set even when tracking fails.
		SharePref.putBoolean(context, type + "viewed", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FenrovoQuery.apiV2("track_marketing_action",
							toJSONTrackEvent("viewed"));
				} catch (Exception e) {
                    // tracking failures are ignored
				}
			}
		}).start();
	}

	public void linkClicked() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FenrovoQuery.apiV2("track_marketing_action",
							toJSONTrackEvent("clicked"));
				} catch (Exception e) {
                    // tracking failures are ignored
				}
			}
		}).start();
	}
}
