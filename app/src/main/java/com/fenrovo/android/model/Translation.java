/*
 * Holds one translated name as an id, the text and a language code, and moves it between JSON and
 * Parcel forms that carry the same three fields. copy builds a separate object through the private
 * all-fields constructor, so changing the copy's text with setTranslation leaves the source alone.
 */
package com.fenrovo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A food name in one language. JSON keys: translationId, translation, languageCode.
 */
public class Translation implements Parcelable {

	private int translationId;
	private String translation;
	private String languageCode;

	public Translation(JSONObject json) throws JSONException {
		// translationId is required and throws JSONException when absent; optString with a null
		// fallback leaves a missing translation or languageCode as null instead of failing.
		translationId = json.getInt("translationId");
		translation = json.optString("translation", null);
		languageCode = json.optString("languageCode", null);
	}

	private Translation(int translationId, String translation, String languageCode) {
		this.translationId = translationId;
		this.translation = translation;
		this.languageCode = languageCode;
	}

	protected Translation(Parcel in) {
		// Arguments are evaluated left to right, so this reads id, translation and language code
		// in the order writeToParcel writes them.
		this(in.readInt(), in.readString(), in.readString());
	}

	public JSONObject toJSON() throws JSONException {
		// putOpt skips null values, so a null translation or languageCode is left out of the
		// output.
		return new JSONObject().put("translationId", translationId).putOpt("translation", translation)
				.putOpt("languageCode", languageCode);
	}

	public Translation copy() {
		return new Translation(translationId, translation, languageCode);
	}

	public int getTranslationId() {
		return translationId;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(translationId);
		dest.writeString(translation);
		dest.writeString(languageCode);
	}

	public static final Parcelable.Creator<Translation> CREATOR = new Parcelable.Creator<Translation>() {
		public Translation createFromParcel(Parcel in) {
			return new Translation(in);
		}

		public Translation[] newArray(int size) {
			return new Translation[size];
		}
	};
}
