/*
 * Each change to prefs or favourite foods rewrites the whole collection to storage at once, so the
 * stored copy matches memory after every call. The profile getters and setters keep no field and
 * go straight to SharePref, so their values outlive this object. The constructor reads the saved
 * pref map, favourites and targets back, and logout empties memory and storage together.
 */
package com.fenrovo.android.model;

import android.graphics.Bitmap;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.model.caches.TargetsCache;
import com.fenrovo.android.utils.SharePref;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: session, server prefs ("key" -> "val" strings) and the cached user data.
 * Everything but the session and the pro logo is kept in SharePref, and read back when the
 * application creates the user; the session is stored by the activities (uid, authtoken).
 */
public class User {

	private int userId;
	private String sessionKey;
	// Threads set and reload prefs while others save them, so each call holds the map's lock.
	private final Map<String, String> prefs = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Keyed by food id, so adding a food whose id is already present replaces the old entry;
	 * unlike prefs, this map takes no lock.
	 */
	private final Map<Integer, FavouriteFood> favFoods = new HashMap<>();
	private final TargetsCache targetsCache = new TargetsCache();
	/**
	 * null until setMyFoods or setMyRecipes runs and again after logout, so callers must allow for
	 * null.
	 */
	private List<MyFood> myFoods;
	private List<MyFood> myRecipes;
	private Bitmap proLogo;

	public User() {
		try {
			// The stored map defaults to "{}", so a first run parses an empty object; a JSON null
			// value is put in the map as a Java null rather than the string "null".
			JSONObject saved = new JSONObject(SharePref.getString(FenrovoApplication.get(), SharePref.PREF_MAP, "{}"));
			for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
				String key = keys.next();
				prefs.put(key, saved.isNull(key) ? null : saved.getString(key));
			}
			// A null result from FavouriteFood.load is skipped; otherwise addFavouriteFoods fills
			// the map and saves the loaded set straight back.
			List<FavouriteFood> foods = FavouriteFood.load();
			if (foods != null) {
				addFavouriteFoods(foods);
			}
		} catch (JSONException e) {
			// A malformed stored pref map also skips loading favourites, since both sit in this
			// one try; the targets below still load.
			e.printStackTrace();
		}
		targetsCache.loadTargets();
	}

	public boolean isLoggedIn() {
		// Both parts are checked because logout clears both; either a zero id or a missing key
		// counts as signed out.
		return userId != 0 && sessionKey != null;
	}

	/**
	 * Forgets the session and the user's data, here and in SharePref.
	 */
	public void logout() {
		userId = 0;
		sessionKey = null;
		SharePref.putInt(FenrovoApplication.get(), SharePref.UID, 0);
		SharePref.remove(FenrovoApplication.get(), SharePref.AUTH_TOKEN);
		// Clearing and then saving writes an empty map, so the next User built at start-up finds
		// no prefs.
		prefs.clear();
		savePrefs();
		favFoods.clear();
		FavouriteFood.save(favFoods);
		targetsCache.clear();
		myFoods = null;
		myRecipes = null;
		setProName(null);
		setProLogo(null);
		setLogoURL(null);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public TargetsCache getTargetsCache() {
		return targetsCache;
	}

	public Map<String, String> getPrefs() {
		return prefs;
	}

	public void addPref(String key, String value) {
		prefs.put(key, value);
		savePrefs();
	}

	/**
	 * Adds the server's prefs, an array of {key, val}; save writes them to SharePref too.
	 */
	public void addPrefs(JSONArray array, boolean save) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject pref = array.getJSONObject(i);
			// A "val" of JSON null is stored as null, and a key repeated in the array keeps its
			// last value. Without save the change lives only in memory until some later savePrefs.
			prefs.put(pref.getString("key"), pref.isNull("val") ? null : pref.optString("val", null));
		}
		if (save) {
			savePrefs();
		}
	}

	public void removePref(String key) {
		prefs.remove(key);
		savePrefs();
	}

	public void savePrefs() {
		// new JSONObject(prefs) iterates the map, and iterating a synchronizedMap needs its lock
		// held by hand, so no put or remove can run mid-copy.
		synchronized (prefs) {
			SharePref.putString(FenrovoApplication.get(), SharePref.PREF_MAP, new JSONObject(prefs).toString());
		}
	}

	public Map<Integer, FavouriteFood> getFavFoods() {
		return favFoods;
	}

	public void addFavouriteFood(FavouriteFood food) {
		// Each add, bulk add or remove rewrites the full favourites map through
		// FavouriteFood.save, not only the changed entry.
		favFoods.put(food.getFoodId(), food);
		FavouriteFood.save(favFoods);
	}

	public void addFavouriteFoods(List<FavouriteFood> foods) {
		for (FavouriteFood food : foods) {
			favFoods.put(food.getFoodId(), food);
		}
		FavouriteFood.save(favFoods);
	}

	public void removeFavouriteFood(int foodId) {
		favFoods.remove(foodId);
		FavouriteFood.save(favFoods);
	}

	public List<MyFood> getMyFoods() {
		return myFoods;
	}

	public void setMyFoods(List<MyFood> myFoods) {
		this.myFoods = myFoods;
	}

	public List<MyFood> getMyRecipes() {
		return myRecipes;
	}

	public void setMyRecipes(List<MyFood> myRecipes) {
		this.myRecipes = myRecipes;
	}

	public long getAccountCreated() {
		return SharePref.getLong(FenrovoApplication.get(), SharePref.ACCOUNT_CREATED, 0);
	}

	public void setAccountCreated(long created) {
		SharePref.putLong(FenrovoApplication.get(), SharePref.ACCOUNT_CREATED, created);
	}

	public int getAge() {
		return SharePref.getInt(FenrovoApplication.get(), SharePref.AGE, 0);
	}

	public void setAge(int age) {
		SharePref.putInt(FenrovoApplication.get(), SharePref.AGE, age);
	}

	public String getGender() {
		return SharePref.getString(FenrovoApplication.get(), SharePref.GENDER, null);
	}

	public void setGender(String gender) {
		SharePref.putString(FenrovoApplication.get(), SharePref.GENDER, gender);
	}

	public boolean isMercolaUser() {
		return SharePref.getBoolean(FenrovoApplication.get(), SharePref.MERCOLA, false);
	}

	public void setMercolaUser(boolean mercola) {
		SharePref.putBoolean(FenrovoApplication.get(), SharePref.MERCOLA, mercola);
	}

	public String getTimezone() {
		return SharePref.getString(FenrovoApplication.get(), SharePref.TIMEZONE, null);
	}

	public void setTimezone(String timezone) {
		SharePref.putString(FenrovoApplication.get(), SharePref.TIMEZONE, timezone);
	}

	public boolean isShowAds() {
		// Defaults to true: ads are shown until a false has been stored.
		return SharePref.getBoolean(FenrovoApplication.get(), SharePref.ADS, true);
	}

	public void setShowAds(boolean showAds) {
		SharePref.putBoolean(FenrovoApplication.get(), SharePref.ADS, showAds);
	}

	public String getProName() {
		return SharePref.getString(FenrovoApplication.get(), SharePref.PRO_NAME, null);
	}

	public void setProName(String proName) {
		SharePref.putString(FenrovoApplication.get(), SharePref.PRO_NAME, proName);
	}

	public String getLogoURL() {
		return SharePref.getString(FenrovoApplication.get(), SharePref.PRO_LOGO_URL, null);
	}

	public void setLogoURL(String logoURL) {
		SharePref.putString(FenrovoApplication.get(), SharePref.PRO_LOGO_URL, logoURL);
	}

	public Bitmap getProLogo() {
		return proLogo;
	}

	public void setProLogo(Bitmap proLogo) {
		// The logo bitmap lives only in memory, so after a restart it is null while getLogoURL
		// still returns the stored URL.
		this.proLogo = proLogo;
	}

	public boolean isNutrientInformationHidden() {
		return SharePref.getBoolean(FenrovoApplication.get(), SharePref.NUTRIENT_HIDDEN, false);
	}

	public void setNutrientInformationHidden(boolean hidden) {
		SharePref.putBoolean(FenrovoApplication.get(), SharePref.NUTRIENT_HIDDEN, hidden);
	}

	public boolean isBorrowingSubscription() {
		return SharePref.getBoolean(FenrovoApplication.get(), SharePref.BORROWING_SUBSCRIPTION, false);
	}

	public void setBorrowingSubscription(boolean borrowing) {
		SharePref.putBoolean(FenrovoApplication.get(), SharePref.BORROWING_SUBSCRIPTION, borrowing);
	}

	public boolean isConnectedToGoogleFit() {
		return SharePref.getBoolean(FenrovoApplication.get(), SharePref.GOOGLE_FIT_CONNECT, false);
	}

	public void setConnectedToGoogleFit(boolean connected) {
		SharePref.putBoolean(FenrovoApplication.get(), SharePref.GOOGLE_FIT_CONNECT, connected);
	}
}
