/*
 * A server notice made of a Type and optional text, built directly or from JSON. The JSON
 * constructor maps the "type" string to an enum constant by exact name, so an unknown name throws
 * IllegalArgumentException. A missing "text" becomes an empty string through optString. toString
 * prints the type followed by the text, printing an empty string when the text is null.
 */
package com.fenrovo.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

	public String text;

    public enum Type {
		GENERIC_ERROR,
		GENERIC_WARNING,
		GENERIC_INFO,
		OPENID_ERROR,
		SHUTDOWN,
		FRIEND_REQUEST,
		FRIEND_ACCEPTED,
		FRIEND_DECLINED,
		DATA_IMPORTED,
		DATA_CHANGED,
		FOOD_REJECTED,
		WEIGHT_CHANGED,
		HEIGHT_CHANGED,
		WITHINGS_UPDATE,
		GOLD_SUBSCRIPTION,
		VALIDATE_ERROR,
		WITHINGS_REAUTH,
		VALIDATED_EMAIL,
		REMINDERS_OFF,
		FITBIT_UPDATE,
		FITBIT_REAUTH,
		JAWBONE_UPDATE,
		JAWBONE_REAUTH,
		CLIENT_REQUEST,
		CLIENT_CHANGE,
		NEW_LOGIN,
		GARMIN_UPDATE,
		EMAILME_OFF,
		TARGET_CHANGE,
		GOLD_SUBSCRIPTION_UPDATE_FAILED,
		RELOAD,
		UPDATE_ENTRIES_TIME,
		STRAVA_REAUTH,
		POPUP
	}
	public Type type;

	public Message(Type type, String text) {
		this.text = text;
		this.type = type;
	}

	/**
	 * Leaves text null, which toString shows as empty.
	 */
	public Message(Type type) {
		this.type = type;
	}

	public Message(JSONObject json) throws JSONException {
		this(
			Type.valueOf(json.getString("type")),
			json.optString("text")
		);
	}

	@Override
	public String toString() {
		return type + ": " + (text == null ? "" : text);
	}
}
