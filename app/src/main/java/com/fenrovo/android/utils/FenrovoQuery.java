/*
 * Wraps the nutrition server's version-2 JSON API as static calls and keeps the current user's
 * session, preferences and caches in step with the answers. Nearly every request goes through
 * apiV2. It checks login state, attaches the auth block from getAuth, posts through HttpCaller,
 * turns a FAIL result into a QueryException and retries once after re-login on an authentication
 * error. Login, signup and re-login responses pass through handleLogin, which fills the current
 * user, its preference map, ad and pro-branding state and the static sharingRequests list. Read
 * helpers consult ActivityCache, FoodCache and the nutrient and metric caches before asking the
 * server. The preference getters parse the string-valued preference map with fallbacks, and the
 * body helpers derive pounds and BMR from the stored weight and height.
 */
package com.fenrovo.android.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.activities.LoginActivity;
import com.fenrovo.android.exceptions.QueryException;
import com.fenrovo.android.exceptions.VersionException;
import com.fenrovo.android.fragments.FoodSearchFragment;
import com.fenrovo.android.model.Biometric;
import com.fenrovo.android.model.CaloriesConsumed;
import com.fenrovo.android.model.ChartData;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.DiaryEntry;
import com.fenrovo.android.model.DiaryGroup;
import com.fenrovo.android.model.ExActivity;
import com.fenrovo.android.model.Exercise;
import com.fenrovo.android.model.FavouriteFood;
import com.fenrovo.android.model.Food;
import com.fenrovo.android.model.FoodContributor;
import com.fenrovo.android.model.Metric;
import com.fenrovo.android.model.MyFood;
import com.fenrovo.android.model.Note;
import com.fenrovo.android.model.NutrientInfo;
import com.fenrovo.android.model.NutrientReport;
import com.fenrovo.android.model.OracleResult;
import com.fenrovo.android.model.SearchHit;
import com.fenrovo.android.model.Serving;
import com.fenrovo.android.model.SharingRequest;
import com.fenrovo.android.model.Summary;
import com.fenrovo.android.model.Target;
import com.fenrovo.android.model.caches.ActivityCache;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.model.caches.MetricsCache;
import com.fenrovo.android.model.caches.NutrientsCache;
import com.fenrovo.android.model.interfaces.ReportIssueCallbacks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facilitates the server API.
 */
public class FenrovoQuery {
    
    private static final String TAG = "FenrovoQuery";
    
	/**
	 * handleLogin rejects any login response whose "version" differs from this value with a
	 * VersionException, before it touches the current user.
	 */
	public static int PROTOCOL_VERSION = 1;

    public static final String PREFS = "CRONDROID";
    public static final String USER_PREF_24_HR = "time.24hr";

    public static final String SHOW_BALANCE_OMEGA_PREF = "balance.omega";
    public static final String SHOW_BALANCE_ZINC_COPPER_PREF = "balance.zinccopper";
    public static final String SHOW_BALANCE_PRAL_PREF = "balance.pral";
    public static final String SHOW_BALANCE_CALCIUM_MAGNESIUM_PREF = "balance.calciummagnesium";
    public static final String SHOW_BALANCE_POTASSIUM_SODIUM_PREF = "balance.potassiumsodium";
    public static final String MACROS_NETCARB_PREF = "targets.macros.netcarbs";
    /**
     * Read by includeSugarAlcoholInNetCarbs, which treats an unset key as true.
     */
    public static final String MACROS_SUGARALCOHOL_PREF = "targets.macros.sugaralcohol";

    /**
     * Preference keys related to Keto
     */
    public static final String MACROS_KETO_LEVEL_PREF = "macro.keto.level";
    public static final String MACROS_KETO_PROTEIN_PREF = "macro.keto.protein";
    public static final String MACROS_KETO_CARB_PREF = "macro.keto.carb";
    public static final String MACROS_KETO_ATHLETIC_BONUS_PREF = "macro.keto.bonus";

    /**
     * Macro Keto default levels
     */
    public static final String MACROS_KETO_LEVEL_TYPE_RELAXED = "Relaxed";
    /**
     * Each named level has three numbers: a protein value, a carbs value and a second protein
     * value under the _MERCOLA suffix.
     */
    public static final double MACROS_KETO_LEVEL_TYPE_RELAXED_PROTEIN = 2.5;
    public static final double MACROS_KETO_LEVEL_TYPE_RELAXED_CARBS= 50;
    public static final double MACROS_KETO_LEVEL_TYPE_RELAXED_PROTEIN_MERCOLA = 1.5;
    public static final String MACROS_KETO_LEVEL_TYPE_MODERATE = "Moderate";
    public static final double MACROS_KETO_LEVEL_TYPE_MODERATE_PROTEIN = 1.5;
    public static final double MACROS_KETO_LEVEL_TYPE_MODERATE_CARBS= 40;
    public static final double MACROS_KETO_LEVEL_TYPE_MODERATE_PROTEIN_MERCOLA = 1;
    public static final String MACROS_KETO_LEVEL_TYPE_RIGOROUS = "Rigorous";
    public static final double MACROS_KETO_LEVEL_TYPE_RIGOROUS_PROTEIN = 1;
    public static final double MACROS_KETO_LEVEL_TYPE_RIGOROUS_CARBS= 20;
    public static final double MACROS_KETO_LEVEL_TYPE_RIGOROUS_PROTEIN_MERCOLA= 0.8;
    public static final String MACROS_KETO_LEVEL_TYPE_CUSTOM = "Custom";

    public static final String USER_PREF_LICENSE_KEY = "l2";
	public static final String USER_PREF_MANUAL_TZ = "manual.tz";
	public static final String USER_PREF_LAST_TIME_ZONE_KEY = "tz";
	public static final String USER_PREF_TIME_ON = "time.on";
	public static final String USER_PREF_EMAIL_VALIDATED = "email.validated";

    public static final int MINOR_VERSION = 2;

	/**
	 * Read by getPreferredWeightUnit and getPreferredHeightUnit; both fall back when the key is
	 * missing.
	 */
	public static final String USER_PREF_WEIGHT_UNIT_KEY = "weightUnit";
	public static final String USER_PREF_HEIGHT_UNIT_KEY = "heightUnit";
	public static final String USER_PREF_HEIGHT_IN_CM_KEY = "heightInCM";
	/**
	 * Read by getWeightInKg, which defaults to 60.0. Written by updateWeightAndHeight from diary
	 * responses. needsToSetTargets checks only whether this key is present.
	 */
	public static final String USER_PREF_WEIGHT_IN_KG_KEY = "weightInKG";
	public static final String USER_PREF_BMR_KEY = "bmr";
	
	public static final String IGNORE_ACTIVITY_IF_DEVICE_PREF = "calories.activity.device.ignore";
	
	public static final String DEEP_LINK_FORGOT_PASSWORD_ACTION = "2";
    public static final String NEW_CLIENT_SET_PASSWORD_ACTION = "3";

    private static final String LOCALHOST = "http://192.168.0.11:8888/";


    /**
     * Base for every apiV2 request and for logout; it always passes through server() before use.
     */
    public static final String BASE_URL = "https://mobile.nutrition.example/";

    /** Setting "fenrovo.server" (system property, e.g. http://127.0.0.1:8080/): when set, every server address the app names goes there. */
    public static String server(String url) {
        return System.getProperty("fenrovo.server", url);
    }
    private static final String DEVTESTING = "https://beta.nutrition.example/";
    private static final String PRODUCTION = "https://mobile.nutrition.example/";
    public static final String QA = "https://dev.nutrition.example/";
    static final String STATUS = "https://status.nutrition.example/";

    /**
     * Static and shared by all callers; it stays null until the first handleLogin and is replaced
     * as a whole on each later login.
     */
    private static List<SharingRequest> sharingRequests;

	
	/**
	 * Form-encodes with UTF-8 so the value can go into a query string, e.g. "a b&c" becomes
	 * "a+b%26c". Null becomes an empty string rather than an exception.
	 */
	public static String encode(final String str) throws QueryException {
		try {
			if (str == null) {
				return "";
			}
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new QueryException(e);
		}
	}
	

    /**
     * Only an explicit "result":"FAIL" counts as an error; it carries the server's "error" text or
     * a default message. Responses without "result", or with any other value, are returned
     * unchanged. Malformed JSON becomes a QueryException.
     */
    private static JSONObject parseResult(String result) throws QueryException {
		try {

			JSONObject json = new JSONObject(result);
			if (json.has("result")) {
				if (json.getString("result").equals("FAIL")) {
					throw new QueryException(json.optString("error", "Unknown Error - You may not have sufficient rights"));
				}
			}

			return json;
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}
	
	/**
	 * Public entry point; it allows one re-login retry when the first attempt fails
	 * authentication.
	 */
	public static JSONObject apiV2(final String endPoint, final JSONObject jobj) throws QueryException {
		return apiV2(endPoint, jobj, true);
	}

	/**
	 * runAuth is true on the first attempt and false on the retry, which limits a call to one
	 * re-login.
	 */
	private static JSONObject apiV2(final String endPoint, final JSONObject jobj, boolean runAuth)
			throws QueryException {
        // The four login and signup endpoints skip the logged-in check, and reset_password is also
        // allowed without a session. Any other endpoint fails with "Not Logged In" before any
        // network work.
        if (endPoint.equals("login") ||
                endPoint.equals("googlelogin") ||
                endPoint.equals("fblogin") || endPoint.equals("signup")) {
        } else if (!FenrovoApplication.get().getCurrentUser().isLoggedIn() && !endPoint.equals("reset_password")) {
            throw new QueryException("Not Logged In");
        }
        try {
            // The auth block is added to every request, login ones included. This changes the
            // caller's object, and the retry below sends that same object again.
            jobj.put("auth", getAuth());
            // Only login and signup requests carry the device time zone ID, e.g. "Europe/Paris".
            // For other endpoints putOpt with a null value leaves the object as it was.
            if (endPoint.equals("login")) {
                jobj.put("timezone", TimeZone.getDefault().getID());
            } else if (endPoint.equals("googlelogin") || endPoint.equals("fblogin") || endPoint.equals("signup")) {
                jobj.put("timezone", TimeZone.getDefault().getID());
            } else {
                jobj.putOpt("timezone", null);
            }
            // The URL is the base, then "api/v2/", then the endpoint; e.g. "get_diary" becomes
            // <base>api/v2/get_diary, with the base taken through server().
            String postLogDataS = String.format(Locale.US, "%sapi/v2/%s", server(BASE_URL), endPoint);
            String result = HttpCaller.callAPIv2(postLogDataS, jobj).run();

            // Bodies of three characters or fewer are rejected with their text in the message,
            // before any JSON parsing is tried.
            if (result.length() > 3) {
                return parseResult(result);
            } else {
                throw new QueryException("Server returned - " + result);
            }
        } catch (Exception e) {
            // Every failure is logged and wrapped in a new QueryException, including
            // QueryExceptions thrown above. QueryException then decides from the wrapped cause
            // whether it is an authentication error.
            Log.e("CRONODROID", e.getMessage(), e);
            QueryException qe = new QueryException(e);
            // On an authentication error in the first attempt, handleReauthentication either logs
            // in again or rethrows. After a successful re-login the same endpoint and request
            // object are sent once more, with retries turned off.
            if (qe.isAuthenticationError() && runAuth) {
                handleReauthentication(qe);
                return apiV2(endPoint, jobj, false);
            } else {
                throw qe;
            }
        }
    }
    /**
     * Builds the auth block from the current user's id and session key, so a current user must
     * exist.
     */
    public static JSONObject getAuth() throws JSONException {
        return getAuth(FenrovoApplication.get().getCurrentUser().getUserId(),
                FenrovoApplication.get().getCurrentUser().getSessionKey());
    }

	/**
	 * Auth block shared by every apiV2 request and by logout: user id, session token, API level 2,
	 * OS name and a fixed build number, e.g.
	 * {"userId":42,"token":"k","api":2,"os":"Android","build":273}.
	 */
	public static JSONObject getAuth(final int userId, final String sessionKey) throws JSONException {
		JSONObject auth = new JSONObject();
		auth.put("userId", userId);
		auth.put("token", sessionKey);
		auth.put("api", 2);
		auth.put("os", "Android");
		auth.put("build", 273);
		return auth;
	} 

	/**
	 * Logs in again with the stored email and decrypted password only when the stored username
	 * equals the email preference and the stored uid matches the current user id. On success it
	 * returns so that apiV2 can retry. Every other path ends by rethrowing the original exception,
	 * including an exception raised by the check or by login.
	 */
	private static void handleReauthentication(QueryException qe) throws QueryException {
		if (qe.isAuthenticationError()) {
			try {
				String username = SharePref.getString(FenrovoApplication.get(), "username", "-1");
				String email = getPref("email", "");
				if (username.equals(email) && SharePref.getInt(FenrovoApplication.get(), "uid", -99) == FenrovoApplication.get().getCurrentUser().getUserId()) {
                    login(getPref("email", ""),
                            LoginActivity.decrypt(SharePref.getString(FenrovoApplication.get(), "pwd", "")));
                    return;
                }
            } catch (Exception e) {
            }
        }
        throw qe;
	}

	/**
	 * Returns Base64, without line breaks, of SHA-256 over the UTF-8 input followed by a fixed
	 * salt string; the 32-byte digest becomes a 44-character string. Any failure, including a null
	 * input, is logged and yields null. Synchronized at class level, so concurrent callers hash
	 * one at a time.
	 */
	public static synchronized String hash(String in) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(in.getBytes("UTF-8"));
			md.update("HASH_SALT_PLACEHOLDER".getBytes("UTF-8"));
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("CRONODROID", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds a query-string fragment from the current user with the session key URL-encoded, e.g.
	 * "user=42&auth=ab%2Bc".
	 */
	private static String getAuthParams() throws QueryException {
		try {
			return "user=" + FenrovoApplication.get().getCurrentUser().getUserId() + 
			       "&auth=" + URLEncoder.encode(FenrovoApplication.get().getCurrentUser().getSessionKey(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new QueryException(e); 
		}
	}
	
	/**
	 * Hashes the user id and the time in hex joined by "_"; e.g. userId 5 and time 255 hash the
	 * string "5_ff".
	 */
	@Deprecated
	public static String getAuthKey(final int userId, final long time) {
		return hash(userId + "_" + Long.toHexString(time));
	}
	
	/**
	 * Changes only the in-memory user and makes no server call; it does nothing when there is no
	 * current user.
	 */
	public static void setAuthentication(final int user, final String userKey) {
		if (FenrovoApplication.get().getCurrentUser() != null) {
			FenrovoApplication.get().getCurrentUser().setUserId(user);
			FenrovoApplication.get().getCurrentUser().setSessionKey(userKey);
		}
	}

	
	/**
	 * Each returned activity is also stored in ActivityCache, so later getActivity calls for these
	 * ids need no request. "category" is optional, while a missing id, name or cals fails the
	 * whole call.
	 */
	public static ExActivity[] getTopActivities() throws QueryException {
		List<ExActivity> activities = new LinkedList<ExActivity>();
		JSONObject json = apiV2("get_topactivities", new JSONObject());
		try {
			JSONArray topActivities = json.getJSONArray("activities");

			for (int i = 0; i < topActivities.length(); i++) {
				JSONObject jactivity = topActivities.getJSONObject(i);
				ExActivity activity = new ExActivity();
				activity.setId(jactivity.getInt("id"));
				activity.setName(jactivity.getString("name"));
				if (jactivity.has("category")) {
					activity.setGroup(jactivity.getString("category"));
				}
				activity.setCalories(jactivity.getDouble("cals"));
				activities.add(activity);
				
				ActivityCache.put(activity);
			}
		} catch (JSONException e) {
			 throw new QueryException(e);
		}
		
		return activities.toArray(new ExActivity[0]);
	}

	/**
	 * Parses results the same way as getTopActivities but does not put them into ActivityCache.
	 */
	public static ExActivity[] searchActivities(String query) throws QueryException {
		List<ExActivity> activities = new LinkedList<ExActivity>();
		
		try {
			JSONObject q = new JSONObject();
			q.put("query", query);
			
			JSONObject json = apiV2("find_activity", q);
			JSONArray topActivities = json.getJSONArray("activities");

			for (int i = 0; i < topActivities.length(); i++) {
				JSONObject jactivity = topActivities.getJSONObject(i);
				ExActivity activity = new ExActivity();
				activity.setId(jactivity.getInt("id"));
				activity.setName(jactivity.getString("name"));
				if (jactivity.has("category")) {
					activity.setGroup(jactivity.getString("category"));
				}
				activity.setCalories(jactivity.getDouble("cals"));
				activities.add(activity);
			}
		} catch (JSONException e) {
			 throw new QueryException(e);
		}
		
		return activities.toArray(new ExActivity[0]);
	}

	/**
	 * Checks the cache first; on a miss it fetches the activity and caches it. Only id, name and
	 * calories are read here, so the fetched copy has no group.
	 */
	public static ExActivity getActivity(final int activityId) throws QueryException {
		ExActivity activity = ActivityCache.get(activityId);
		
		if (activity == null) {
			try {
				JSONObject q = new JSONObject();
				q.put("id", activityId);

				JSONObject jactivity = apiV2("get_activity", q);
				activity = new ExActivity();
				activity.setId(jactivity.getInt("id"));
				activity.setName(jactivity.getString("name"));
				activity.setCalories(jactivity.getDouble("cals"));
				ActivityCache.put(activity);
			} catch (JSONException e) {
				throw new QueryException(e);
			}
		}
		return activity;
	}
	
	/**
	 * Days are sent as their toString text. apiV2 either returns an object or throws, so a normal
	 * return is always true.
	 */
	public static boolean copyFrom(final Day from, final Day to) throws QueryException {
		try {
			JSONObject q = new JSONObject();
			q.put("from", String.format(Locale.US,from.toString()));
			q.put("to", String.format(Locale.US, to.toString()));
			return apiV2("copy", q) != null;
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}
	
	/**
	 * Loads one day's entries and then warms the caches they depend on. The result also gets the
	 * day's summary, its "complete" flag and the optional "meta" object kept as JSON text.
	 */
	public static Diary loadDiary(final Day day) throws QueryException {

		final List<DiaryEntry> dEntries = new ArrayList<DiaryEntry>();
		Log.e(TAG, "get_diary for " + day.toString());
		try {
			JSONObject results = apiV2("get_diary", new JSONObject().put("day", day.toString()));
			JSONArray jentries = results.getJSONArray("diary");
			// A set, so a food used by several servings is requested only once.
			Set<Integer> foods = new HashSet<Integer>();
			for (int i = 0; i < jentries.length(); i++) {
				JSONObject json = jentries.getJSONObject(i);
				String type = json.getString("type");

				DiaryEntry de = null;
				switch (type) {
				case "Serving":
					de = new Serving(json);
					foods.add(((Serving) de).getFoodId());
					break;
				case "Exercise":
					de = new Exercise(json);
					// The result is discarded; the call only fills ActivityCache when that
					// activity is missing from it.
					getActivity(((Exercise) de).getActivityId());
					break;
				case "Biometric":
					de = new Biometric(json);
					break;
				case "Note":
					de = new Note(json);
					break;
				}
				dEntries.add(de);
			}

			if (!foods.isEmpty()) {
				// One batched request after the loop covers every serving; the returned list is
				// not kept here.
				getFoods(foods);
			}

			Diary diary = new Diary();
			diary.setDiaryEntries(dEntries);
			diary.setSummary(updateSummary(results));
			// "info" and "complete" are required, so a missing one fails the whole load.
			JSONObject dayInfo = results.getJSONObject("info");
			diary.setCompleted(dayInfo.getBoolean("complete"));
			// The meta text is read back by suppressDeleteGoogleFitEntries through the current
			// diary; null means the day has no meta yet.
			if (dayInfo.optJSONObject("meta") != null) {
				diary.setDayInfoMeta(dayInfo.getJSONObject("meta").toString());
			} else {
				diary.setDayInfoMeta(null);
			}
			return diary;
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * The flag is sent as the text "true" or "false". Any failure comes back wrapped in a new
	 * QueryException, a QueryException included.
	 */
	public static boolean markDayCompleted(Day d, Boolean complete) throws QueryException {
		try {
			JSONObject q = new JSONObject();
			q.put("day", d);
			q.put("complete", complete.toString());
			return apiV2("set_complete", q) != null;
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Hands the server's "metrics" array to MetricsCache.
	 */
	public static void loadMetrics() throws QueryException {
		JSONObject json = apiV2("get_metrics", new JSONObject());
		try {
			MetricsCache.loadMetrics(json.getJSONArray("metrics"));
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Loads only when the cache reports no entries, so after a successful load repeat calls make
	 * no request.
	 */
	public static List<Metric> getMetrics() throws QueryException {
		if (FenrovoApplication.get().getMetricsCache().getAll().size() <= 0) {
			loadMetrics();
		}
		return FenrovoApplication.get().getMetricsCache().getAll();
	}
	
	/**
	 * A QueryException from initTargets passes through unchanged; any other exception is wrapped.
	 */
	public static void loadTargets() throws QueryException {
		JSONObject json = apiV2("get_targets", new JSONObject());
		try {
			FenrovoApplication.get().getCurrentUser().getTargetsCache().initTargets(json);
		} catch (Exception e) {
			if(e instanceof QueryException){
				throw (QueryException)e;
			}else{
			throw new QueryException(e);
			}
		}
	}
	
	public static Collection<NutrientInfo> getNutrients() throws QueryException {
		try {
			// Synchronize on a shared class so the nutrient list is loaded only once
			synchronized (NutrientInfo.class) {
				// The emptiness check and the load share the lock, so a second caller that waited
				// on it sees the filled cache and skips the request.
				if (FenrovoApplication.get().getNutrientsCache().getAll().size() <= 0) {
					JSONObject jnutrients = apiV2("get_nutrients", new JSONObject());
					NutrientsCache.loadNutrients(jnutrients.getJSONArray("nutrients"));
				}
			}
			return FenrovoApplication.get().getNutrientsCache().getAll();
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}


	public static Summary getSummary(final Day day) throws QueryException {
		// The request uses the given day, or else the app's current day, falling back to today when neither is set.
		Day requestDay = day != null ? day : FenrovoApplication.getCurDay();
		try {
			if (requestDay == null) {
				requestDay = Day.today();
			}
			JSONObject result = apiV2("get_summary", new JSONObject().put("day", requestDay.toString()));
			return updateSummary(result);
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Chart series for one nutrient between two days, grouped by the period text sent as "type". A
	 * response without "data" gives an empty list, and each point needs both "day" and "value".
	 */
	public static List<ChartData> getNutrients(final Day start, final Day end, final int nid, final String period) throws QueryException {
		try {
			JSONObject result = apiV2("get_nutrient", new JSONObject().put("nutrientId", nid).put("start", start.toString())
					.put("end", end.toString()).put("type", period));

			List<ChartData> data = new ArrayList<ChartData>();
			if (result.has("data")) {
				JSONArray datam = result.getJSONArray("data");
				for (int i = 0; i < datam.length(); i++) {
					JSONObject json = datam.getJSONObject(i);
					ChartData chartData = new ChartData();
					chartData.setDay(new Day(json.getString("day")));
					chartData.setValue(json.getDouble("value"));
					data.add(chartData);
				}
			}

			return data;

		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}
	
	/**
	 * Same shape as the nutrient series, for one metric in the given unit id.
	 */
	public static List<ChartData> getBiometrics(final Day start, final Day end, final int metricId, final int metricUnitId) throws QueryException {
		List<ChartData> data = new ArrayList<ChartData>();
		try {
			JSONObject result = apiV2("get_biometrics",
					new JSONObject().put("metricId", metricId).put("unitId", metricUnitId).put("start", start.toString())
							.put("end", end.toString()));

			if (result.has("data")) {
				JSONArray datam = result.getJSONArray("data");
				for (int i = 0; i < datam.length(); i++) {
					JSONObject json = datam.getJSONObject(i);
					ChartData chartData = new ChartData();
					chartData.setDay(new Day(json.getString("day")));
					chartData.setValue(json.getDouble("value"));
					data.add(chartData);
				}
			}

		} catch (JSONException e) {
			throw new QueryException(e);
		}

		return data;
	}
	
	/**
	 * Each "values" array is positional: index 0 is protein, 1 carbs, 2 fat and 3 alcohol, so
	 * [20,50,30,0] gives protein 20, carbs 50, fat 30 and alcohol 0. An array shorter than four
	 * fails the call.
	 */
	public static List<CaloriesConsumed> getMacros(final Day start, final Day end, final String period) throws QueryException {
		try {
			JSONObject result = apiV2("get_macros", new JSONObject().put("start", start.toString()).put("end", end.toString())
					.put("type", period));

			List<CaloriesConsumed> data = new ArrayList<CaloriesConsumed>();
			if (result.has("data")) {
				JSONArray datam = result.getJSONArray("data");
				for (int i = 0; i < datam.length(); i++) {
					JSONObject json = datam.getJSONObject(i);
					CaloriesConsumed cc = new CaloriesConsumed();
					cc.setDay(new Day(json.getString("day")));
					JSONArray cals = json.getJSONArray("values");
					cc.setProtein(cals.getDouble(0));
					cc.setCarbs(cals.getDouble(1));
					cc.setFat(cals.getDouble(2));
					cc.setAlcohol(cals.getDouble(3));
					data.add(cc);
				}
			}

			return data;

		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Only a "result" of "SUCCESS" updates the user. Any other result, or none, returns false and
	 * leaves the preferences untouched.
	 */
	public static boolean getProfile() throws QueryException {
		try {
			JSONObject result = apiV2("get_profile", new JSONObject());
			if (result.has("result")) {
				if (result.get("result").equals("SUCCESS")) {
					// Preferences are cleared first, so afterwards the map holds only what this
					// response supplies plus any gold flag set by checkAndSetGold. gender, weight,
					// id, pref.weight.unit, version, email, age, prefs and status are required,
					// and a missing one throws after the clear.
					FenrovoApplication.get().getCurrentUser().getPrefs().clear();
					FenrovoApplication.get().getCurrentUser().setAccountCreated(result.optLong("created", 0));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("gender", result.getString("gender"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("weight", result.getString("weight"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("id", result.getString("id"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("pref.weight.unit", result.getString("pref.weight.unit"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("version", result.getString("version"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("email", result.getString("email"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("age", result.getString("age"));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("birthdate", result.optString("birthdate", "1980-01-01"));

					FenrovoApplication.get().getCurrentUser().getPrefs().put("weightInKG", result.optString("weight", String.valueOf(getWeightInKg())));
					FenrovoApplication.get().getCurrentUser().getPrefs().put("weightDate", result.optString("weightDate", null));
					FenrovoApplication.get().getCurrentUser().addPrefs(result.getJSONArray("prefs"),false);
					FenrovoApplication.get().getCurrentUser().getPrefs().put("status", result.getString("status"));
					// Runs before savePrefs, so a gold flag taken from an active subscription is
					// saved as well.
					checkAndSetGold();
					FenrovoApplication.get().getCurrentUser().savePrefs();
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Builds a report keyed by nutrient id: amounts holds each total and contributors the foods
	 * with their grams. E.g. item {nid:203, amount:50, contributions:[{foodId:7, grams:100}]}
	 * gives amounts 203→50 and contributors 203→[food 7, 100]. Without "items" both stay unset,
	 * and without "summary" no summary is set.
	 */
	public static NutrientReport getReports(final Day start, final Day end, final String period, final boolean includeSupplements) throws QueryException {
		try {
			JSONObject result = apiV2("get_report", new JSONObject().put("start", start.toString()).put("end", end.toString())
					.put("type", period).put("supplements", includeSupplements));

			NutrientReport nreport = new NutrientReport();
			if (result.has("items")) {
				SparseArray<Double> amounts = new SparseArray<Double>();
				SparseArray<List<FoodContributor>> contributors = new SparseArray<List<FoodContributor>>();
				JSONArray items = result.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					JSONObject jitem = items.getJSONObject(j);
					amounts.put(jitem.getInt("nid"), jitem.getDouble("amount"));
					JSONArray jcontributors = jitem.getJSONArray("contributions");
					List<FoodContributor> fcontributors = new ArrayList<FoodContributor>();
					for (int i = 0; i < jcontributors.length(); i++) {
						JSONObject jc = jcontributors.getJSONObject(i);
						fcontributors.add(new FoodContributor(jc.getInt("foodId"), jc.getDouble("grams")));
					}
					contributors.put(jitem.getInt("nid"), fcontributors);
				}
				nreport.setAmounts(amounts);
				nreport.setContributors(contributors);

			}
			if (result.has("summary")) {
				nreport.setSummary(updateSummary(result));
			}
			return nreport;
		} catch (JSONException e) {
			throw new QueryException(e);
		}
	}

	/**
	 * A missing "summary" gives a default Summary rather than null, so callers always get an
	 * object.
	 */
	private static Summary updateSummary(final JSONObject json) throws JSONException {
		if (json.has("summary")) {
			JSONObject sum = json.getJSONObject("summary");
			return new Summary(sum);
		}
		return new Summary();
	}

	/**
	 * The server-assigned id is written back onto the passed object so later edits and deletes can
	 * name it.
	 */
	public static void addServing(final Serving serving) throws QueryException {
		try {
			JSONObject result = apiV2("add_serving", new JSONObject().put("serving", serving.toJSON()));
			serving.setId(result.getInt("id"));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * After the add, the local entry's weight is set to the user's current weight in pounds; that
	 * value is not part of the request.
	 */
	public static void addExercise(final Exercise exercise) throws QueryException {
		try {
			JSONObject result = apiV2("add_exercise", new JSONObject().put("exercise", exercise.toJSON()));
			exercise.setId(result.getInt("id"));
			exercise.setWeight(getWeightInPounds());
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public static void editExercise(final Exercise exercise) throws QueryException {
		try {
			apiV2("edit_exercise", new JSONObject().put("exercise", exercise.toJSON()));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public static void addNote(final Note note) throws QueryException {
		try {
			JSONObject result = apiV2("add_note", new JSONObject().put("note", note.toJSON()));
			note.setId(result.getInt("id"));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * The response may carry an updated weight or height, which updateWeightAndHeight copies into
	 * the preferences.
	 */
	public static void addBiometric(final Biometric biometric) throws QueryException {
		try {
			JSONObject result = apiV2("add_biometric", new JSONObject().put("biometric", biometric.toJSON()));
			biometric.setId(result.getInt("id"));
			updateWeightAndHeight(result);
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public static void editServing(final Serving serving) throws QueryException {
		try {
			apiV2("edit_serving", new JSONObject().put("serving", serving.toJSON()));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public static void editBiometric(final Biometric biometric) throws QueryException {
		try {
			JSONObject results = apiV2("edit_biometric", new JSONObject().put("biometric", biometric.toJSON()));
			updateWeightAndHeight(results);
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	public static void editNote(final Note note) throws QueryException {
		try {
			apiV2("edit_note", new JSONObject().put("note", note.toJSON()));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * The endpoint comes from the entry's class name, so a Serving is deleted through
	 * "del_serving" with the key "servingId". Suppression of synced entries runs before the delete
	 * request, and its failures never stop the delete.
	 */
	public static void deleteEntry(final DiaryEntry entry) throws QueryException {
		try {
			String id = null;
			if (entry instanceof Serving)
				id = "servingId";
			else if (entry instanceof Exercise)
				id = "exerciseId";
			else if (entry instanceof Biometric)
				id = "biometricId";
			else if (entry instanceof Note)
				id = "noteId";

			suppressDeleteGoogleFitEntries(entry);
			
			JSONObject results = apiV2("del_" + entry.getClass().getSimpleName().toLowerCase(Locale.US),
					new JSONObject().put(id, entry.getId()));
			updateWeightAndHeight(results);
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}
	
	/**
	 * Records the external id of a deleted Exercise or Biometric whose source is "Google Fit" in
	 * the day's meta list "supressedEntries", both locally and on the server; every other entry is
	 * left alone. E.g. meta {"externalId":"x1"} adds "x1" to that list. Day meta comes from the
	 * current diary and is sent for the app's current day, and all errors are printed and dropped.
	 */
	private static void suppressDeleteGoogleFitEntries(DiaryEntry entry) {
		try {
			String source = null;
			String meta = null;
			if(entry instanceof Exercise){
				source = ((Exercise)entry).getSource();
				meta = ((Exercise)entry).getMeta();
			}else if(entry instanceof Biometric){
				source = ((Biometric)entry).getSource();
				meta = ((Biometric)entry).getMeta();
			}else{
				return;
			}
			if((meta == null) || (source == null)){
				return;
			}
			JSONObject jMeta = new JSONObject(meta);
			String id = jMeta.optString("externalId", null);
			if ((source != null) && (source.equals("Google Fit")) && (id != null)) {
				JSONObject dayInfoMeta = null;
				JSONArray supressedEntries = null;
				String sMeta = FenrovoApplication.getDiary().getDayInfoMeta();
				if (sMeta != null) {
					dayInfoMeta = new JSONObject(sMeta);
					if (dayInfoMeta.optJSONArray("supressedEntries") == null) {
						supressedEntries = new JSONArray();
					} else {
						supressedEntries = dayInfoMeta.optJSONArray("supressedEntries");
					}
					// The id is already listed, so nothing is changed or sent.
					if (supressedEntries.toString().contains(id)) {
						return;
					}
				} else {
					dayInfoMeta = new JSONObject();
					supressedEntries = new JSONArray();
				}
				supressedEntries.put(id);
				dayInfoMeta.put("supressedEntries", supressedEntries);
				// The local diary meta is updated before the server call, so it keeps the new list
				// even if that call fails.
				FenrovoApplication.getDiary().setDayInfoMeta(dayInfoMeta.toString());
				apiV2("set_dayinfo_meta",
						new JSONObject().put("day", FenrovoApplication.getCurDay().toString()).put("meta", dayInfoMeta));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Server-suggested targets replace the contents of the target cache; failures are wrapped.
	 */
	public static void suggestTargets() throws QueryException {
		try {
			JSONObject jtargets = apiV2("suggest_targets", new JSONObject());
			FenrovoApplication.get().getCurrentUser().getTargetsCache().initTargets(jtargets);
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * putOpt leaves "min" or "max" out of the request when its value is null.
	 */
	public static void editTarget(final Target target) throws QueryException {
		try {
			apiV2("edit_target",
					new JSONObject().put("id", target.getNutrientId()).putOpt("min", target.getMin())
							.putOpt("max", target.getMax()).put("cus", target.isCustomTarget())
							.put("vis", target.isVisible()));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Asks for a suggestion for one nutrient. The first target returned is used, and an empty list
	 * gives a new Target for that nutrient id.
	 */
	public static Target suggestTarget(final int nutrientId) throws QueryException {
		try {
			JSONObject result = apiV2("suggest_targets", new JSONObject().put("id", nutrientId));
			JSONArray targets = result.getJSONArray("targets");
			if (targets.length() > 0) {
				return new Target(targets.getJSONObject(0));
			}
			return new Target(nutrientId);
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Restores a saved session: the id and key are set first so that apiV2 sends them. An
	 * authentication error logs out locally and is rethrown, and a subscription error is rethrown.
	 * Any other QueryException is not rethrown, so the method returns normally with the stored
	 * session still in place.
	 */
	public static void login(final int uid, final String sessionKey) throws Exception {
        setAuthentication(uid, sessionKey);
        try {
            handleLogin(apiV2("login", new JSONObject().put("mobile_login", "v2")));
        } catch (QueryException qe) {
            if (qe.isAuthenticationError()) {
                logoutSilent();
                throw qe;
            } else if (qe.isSubscriptionError()) {
                throw qe;
            }
        }
    }

	/**
	 * Logs in again with whatever session the current user already holds; errors propagate to the
	 * caller.
	 */
	public static void login() throws Exception {
        handleLogin(apiV2("login", new JSONObject().put("mobile_login", "v2")));
	}

	/**
	 * Email and password go in the body next to the current auth block; failures other than
	 * QueryException are wrapped.
	 */
	public static void login(final String email, final String password) throws QueryException {
		try {
			handleLogin(apiV2("login", new JSONObject().put("email", email).put("password", password).put("mobile_login", "v2")));
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}
	}
    /**
     * Applies a login or signup response to the current user. The version check comes first, so a
     * mismatched response changes nothing. id, sessionKey, age, gender, prefs, weight and sharing
     * are required, and a missing one throws partway through. The preferences are rebuilt from the
     * response, and they drive the ad and pro-branding decisions below.
     */
    public static void handleLogin(JSONObject results) throws QueryException, JSONException {
        if (results.getInt("version") != FenrovoQuery.PROTOCOL_VERSION) {
            throw new VersionException();
        }
        FenrovoApplication.get().getCurrentUser().setUserId(results.getInt("id"));
        FenrovoApplication.get().getCurrentUser().setAccountCreated(results.optLong("created", 0));
        FenrovoApplication.get().getCurrentUser().setSessionKey(results.getString("sessionKey"));
        FenrovoApplication.get().getCurrentUser().setAge(results.getInt("age"));
        FenrovoApplication.get().getCurrentUser().setGender(results.getString("gender"));
        FenrovoApplication.get().getCurrentUser().setMercolaUser(results.optBoolean("mercola", false));
        FenrovoApplication.get().getCurrentUser().setTimezone(results.optString("timezone", ""));
        FenrovoApplication.get().getCurrentUser().getPrefs().clear();
        FenrovoApplication.get().getCurrentUser().addPrefs(results.getJSONArray("prefs"), true);
        FenrovoApplication.get().getCurrentUser().getPrefs().put("weightInKg", results.getString("weight"));
        checkAndSetGold();
        // A gold value other than "false" never turns ads on: exactly "true" turns them off, and
        // any other text leaves the current setting. Without gold, the server's show_ads (true
        // when absent) is cleared by an android_adfree value of "true". Only if ads are still on
        // is the billing service asked whether ad_free was bought.
        if (FenrovoApplication.get().getCurrentUser().getPrefs().get("gold") != null && !FenrovoApplication.get().getCurrentUser().getPrefs().get("gold").equals("false")) {
            if (FenrovoApplication.get().getCurrentUser().getPrefs().get("gold").equals("true")) {
                FenrovoApplication.get().getCurrentUser().setShowAds(false);
            }
        } else {
            boolean showAds = results.optBoolean("show_ads", true);
            if (FenrovoApplication.get().getCurrentUser().getPrefs().get("android_adfree") != null && FenrovoApplication.get().getCurrentUser().getPrefs().get("android_adfree").equals("true")) {
                showAds = false;
            }
            if (showAds) {
                showAds = !checkIfAdFreePurchased();
            }
            FenrovoApplication.get().getCurrentUser().setShowAds(showAds);
        }
        // Users whose goldType is client or pro get a branded name and logo. These come from the
        // "pro" object when present, or else from the first client-verified pro under sharing;
        // every other user has all three pro fields cleared.
        if (FenrovoApplication.get().getCurrentUser().getPrefs().get("goldType") != null
                && (FenrovoApplication.get().getCurrentUser().getPrefs().get("goldType").equals("client")
                ||
                FenrovoApplication.get().getCurrentUser().getPrefs().get("goldType").equals("pro"))) {
            if (results.has("pro")) {
                JSONObject proInfo = results.getJSONObject("pro");
                FenrovoApplication.get().getCurrentUser().setProName(proInfo.optString("name", null));
                assignLogoURL(proInfo.optString("logoURL", null));
            } else {
                assingProInfoForClientSplash(results.getJSONObject("sharing"));
            }
        } else {
            FenrovoApplication.get().getCurrentUser().setProName(null);
            FenrovoApplication.get().getCurrentUser().setProLogo(null);
            FenrovoApplication.get().getCurrentUser().setLogoURL(null);
        }
        // hideNutrition defaults to false, and so does a response without client_details.
        if (results.has("client_details")) {
            FenrovoApplication.get().getCurrentUser().setNutrientInformationHidden(results.getJSONObject("client_details").optBoolean("hideNutrition", false));
        } else {
            FenrovoApplication.get().getCurrentUser().setNutrientInformationHidden(false);
        }
        if (results.has("favouritesV2")) {
            FenrovoApplication.get().getCurrentUser().addFavouriteFoods(FavouriteFood.parse(results.getJSONArray("favouritesV2")));
        }

        // Stored as a preference so that getParsedUserMessage can return it once later.
        if (results.has("privacy_notice")) {
            FenrovoApplication.get().getCurrentUser().addPref("privacy_notice",results.getString("privacy_notice"));
        }
        // Set last, so the list is replaced only when every step above succeeded.
        sharingRequests = SharingRequest.buildSharingRequests(results.getJSONObject("sharing"));
        Log.i("CRONODROID", "Logged in as user " + FenrovoApplication.get().getCurrentUser().getUserId());
    }

        /**
         * Takes the first pro marked clientVerified and stops. Errors, including a missing "pros"
         * array, are printed and leave the pro fields as they were.
         */
        private static void assingProInfoForClientSplash(JSONObject sharing) {
        try{
            if(sharing != null && sharing.getJSONArray("pros") != null){
                JSONArray pros = sharing.getJSONArray("pros");
                for(int i = 0; i < pros.length(); i++){
                    if(pros.getJSONObject(i).optBoolean("clientVerified", false)){
                        FenrovoApplication.get().getCurrentUser().setProName(pros.getJSONObject(i).optString("name", null));
                        assignLogoURL(pros.getJSONObject(i).optString("logoURL", null));
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The stored logo URL is the text before the first match of the regex ".jpg", e.g.
     * "logos/7.jpg?v=2" becomes "logos/7". The download is skipped when a logo is already held and
     * its stored URL matches. A failed download is logged and keeps the previous logo, and a null
     * URL clears both logo and URL.
     */
    private static void assignLogoURL(String logoURL) {
        if(logoURL != null) {
            if(FenrovoApplication.get().getCurrentUser().getProLogo() != null &&
                    FenrovoApplication.get().getCurrentUser().getLogoURL() != null &&
                        FenrovoApplication.get().getCurrentUser().getLogoURL().equals(logoURL.split(".jpg")[0])) {
                //leave the logo as is.
            }else {
                try {
                    FenrovoApplication.get().getCurrentUser().setProLogo(Utils.getBitmapFromURL(logoURL));
                    FenrovoApplication.get().getCurrentUser().setLogoURL(logoURL.split(".jpg")[0]);
                } catch (Exception e) {
                    Log.e("LOGIN", e.getMessage() != null ? e.getMessage() : "error assigning logo url");
                }
            }
        }else{
            FenrovoApplication.get().getCurrentUser().setProLogo(null);
            FenrovoApplication.get().getCurrentUser().setLogoURL(null);
        }
    }

    /**
     * Only upgrades: a user without gold but with an active subscription for the package gets gold
     * "true" and is marked as borrowing it. It never clears gold.
     */
    private static void checkAndSetGold() {
		if (!isGold() && Crondroid.PACKAGE_NAME != null && Utils.getActiveSubscription(Crondroid.PACKAGE_NAME) != null) {
            FenrovoApplication.get().getCurrentUser().addPref("gold", "true");
            FenrovoApplication.get().getCurrentUser().setBorrowingSubscription(true);
		}
	}

    /**
     * Local logout only; the server is not told.
     */
    public static void logoutSilent() {
        Log.i("CRONODROID", "logoutSilent");
        FenrovoApplication.get().getCurrentUser().logout();
	}

	/**
	 * The user is logged out locally right away. The server call, with the session taken before,
	 * then runs on a background thread, and its errors are ignored.
	 */
	public static void logout() {
		Log.i("CRONODROID", "logout");
		final JSONObject session = new JSONObject();
		// If the auth block cannot be built, the logout request is still sent, without it.
		try { session.put("auth", getAuth()); } catch (JSONException e) { }
        FenrovoApplication.get().getCurrentUser().logout();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpCaller.callAPIv2(String.format(Locale.US, "%sapi/v2/%s", server(BASE_URL), "logout"), session).run();
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * apiV2 allows this endpoint without a logged-in user.
	 */
	public static void resetPassword(final String email) throws QueryException {
		try {
			apiV2("reset_password", new JSONObject().put("email", email));
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}
	}

	/**
	 * True only for a "result" of "SUCCESS"; a FAIL result has already thrown inside apiV2.
	 */
	public static boolean changePassword(String newPassword, String oldPassword) throws QueryException {
		try {
			JSONObject result = apiV2("chpwd", new JSONObject().put("new", newPassword).put("old", oldPassword));
			return result.has("result") && result.getString("result").equals("SUCCESS");
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * Sends the signup form and, on success, logs the new account in through handleLogin. The
	 * birth date is split into year, month text and day, and height is sent together with its
	 * unit.
	 */
	public static void createAccount(final String email, final String password, final String gender,
			String reproductiveStatus, final Day dob, final String weight, final String height, String weightGoal,
			final String weightUnit, final String heightUnit) throws QueryException {

		try {
			handleLogin(apiV2("signup", new JSONObject().put("email", email).put("password", password).put("gender", gender)
					.put("reproduction", reproductiveStatus).put("year", String.valueOf(dob.getYear()))
					.put("month", dob.getStringMonth()).put("day", String.valueOf(dob.getDay())).put("weight", weight)
					.put("weight-unit", weightUnit).put("height-unit", heightUnit).put("height-cm", height)
					.put("weightGoal", weightGoal)));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * All preferences are strings. The default is returned only when the key is absent, so a key
	 * that is present with a null value returns null.
	 */
	public static String getPref(final String preference, final String defValue) {
		if (FenrovoApplication.get().getCurrentUser().getPrefs().containsKey(preference)) {
			return FenrovoApplication.get().getCurrentUser().getPrefs().get(preference);
		}
		return defValue;
	}

	/**
	 * Unparseable text falls back to the default, as does a null value; e.g. "abc" with default 5
	 * gives 5.
	 */
	public static int getIntPref(final String preference, final int defValue) {
		if (FenrovoApplication.get().getCurrentUser().getPrefs().containsKey(preference)) {
			try {
				return Integer.parseInt(FenrovoApplication.get().getCurrentUser().getPrefs().get(preference));
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	public static long getLongPref(final String preference, final long defValue) {
		if (FenrovoApplication.get().getCurrentUser().getPrefs().containsKey(preference)) {
			try {
				return Long.parseLong(FenrovoApplication.get().getCurrentUser().getPrefs().get(preference));
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case. Any other present value,
	 * null included, gives false rather than the default.
	 */
	public static boolean getBooleanPref(final String preference, final boolean defValue) {
		if (FenrovoApplication.get().getCurrentUser().getPrefs().containsKey(preference)) {
			return Boolean.parseBoolean(FenrovoApplication.get().getCurrentUser().getPrefs().get(preference));
		}
		return defValue;
	}

	/**
	 * A null value or any parse failure gives the default.
	 */
	public static double getDoublePref(final String preference, final double defValue) {
		if (FenrovoApplication.get().getCurrentUser().getPrefs().containsKey(preference)) {
            if(FenrovoApplication.get().getCurrentUser().getPrefs().get(preference) != null) {
                try {
                    return Double.parseDouble(FenrovoApplication.get().getCurrentUser().getPrefs().get(preference));
                } catch (Exception e) {
                    return defValue;
                }
            }
        }
		return defValue;
	}

	/**
	 * Gold means the "gold" preference reads true; checkAndSetGold may set it locally.
	 */
	public static boolean isGold() {
		return getBooleanPref("gold", false);
	}
	
	/**
	 * Numbers are stored as text: 5 becomes "5", and the double 2 becomes "2.0".
	 */
	public static void setPref(String key, int val) throws QueryException{
		setPref(key,Integer.toString(val));
	}

	public static void setPref(String key, double val) throws QueryException{
		setPref(key,Double.toString(val));
	}
	
	/**
	 * Nothing happens when the stored value equals the new one. Otherwise the local map is updated
	 * before the request, so a failed request still leaves the new value locally. A null value
	 * always counts as a change, and putOpt then leaves "val" out of the request.
	 */
	public static void setPref(String key, String val) throws QueryException {
		String pv = FenrovoApplication.get().getCurrentUser().getPrefs().get(key);
		if (pv==null || val == null || !pv.equals(val)) {
			FenrovoApplication.get().getCurrentUser().addPref(key, val);
			try {
				apiV2("set_pref", new JSONObject().put("key", key).putOpt("val", val));
			} catch (Exception e) {
				throw new QueryException(e);
			}
		}
	}

	/**
	 * Copies weightInKG and heightInCM from a response into the preferences when present, as
	 * Double.toString text, e.g. 72 becomes "72.0".
	 */
	private static void updateWeightAndHeight(JSONObject json) throws QueryException {
		try {
			if (json.has("weightInKG")) {
                FenrovoApplication.get().getCurrentUser().addPref("weightInKG", Double.toString(json
						.getDouble("weightInKG")));
			}

			if (json.has("heightInCM")) {
                FenrovoApplication.get().getCurrentUser().addPref("heightInCM", Double.toString(json
						.getDouble("heightInCM")));
			}
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	/**
	 * True until a weightInKG preference exists.
	 */
	public static boolean needsToSetTargets() {
		return !FenrovoApplication.get().getCurrentUser().getPrefs().containsKey("weightInKG");
	}

	/**
	 * Anything other than exactly "Pounds", including a missing preference, gives Kilograms.
	 */
	public static PrefferedWeightUnit getPreferredWeightUnit() {
		String val = getPref(USER_PREF_WEIGHT_UNIT_KEY, "Kilograms");
		if (val.equals("Pounds")) {
			return PrefferedWeightUnit.Pounds;
		} else {
			return PrefferedWeightUnit.Kilograms;
		}
	}

	/**
	 * Returns 4 for Inches, which is also the default when the preference is unset, and 3 for any
	 * other value.
	 */
	public static int getPreferredHeightUnit() {
		String val = getPref(USER_PREF_HEIGHT_UNIT_KEY, PrefferedHeightUnit.Inches.name());
		if (val.equals(PrefferedHeightUnit.Inches.name())) {
			return 4;
		} else {
			return 3;
		}
	}

	/**
	 * Converts with the kilograms-per-pound factor, e.g. the 60 kg default gives about 132.28 lb.
	 */
	public static double getWeightInPounds() {
		return getWeightInKg() / 0.45359237038;
	}

	public static double getWeightInKg() {
		return getDoublePref(USER_PREF_WEIGHT_IN_KG_KEY, 60.0);
	}

	/**
	 * Defaults to 160.0 when unset or unparseable.
	 */
	public static double getHeightInCM() {
		return getDoublePref(USER_PREF_HEIGHT_IN_CM_KEY, 160.0);
	}

	/**
	 * Sex-specific formula on the stored weight and height and the user's age. For a male of 70
	 * kg, 175 cm and 30 years it gives 88.362 + 937.79 + 839.825 − 170.31 = 1695.667.
	 */
	@Deprecated
	public static double getBMR() {
		double h = getHeightInCM();
		double w = getWeightInKg();

		if (isMale()) {
			return 88.362 + (13.397 * w) + (4.799 * h) - (5.677 * FenrovoApplication.get().getCurrentUser().getAge());
		} else {
			return 447.593 + (9.247 * w) + (3.098 * h) - (4.330 * FenrovoApplication.get().getCurrentUser().getAge());
		}
	}
	
	/**
	 * Male: 10w + 6.25h − 5·age + 5, so 70 kg, 175 cm and 30 years give 1648.75. Female: the same
	 * terms − 161, so the same numbers give 1482.75. A further 300 is added whenever the status
	 * preference is anything but "Normal", giving 1782.75. An unset status counts as "Normal".
	 */
	public static double getBMRStJeor() {
		double h = getHeightInCM();
		double w = getWeightInKg();
		
		double bmr;
		if (isMale()) {
			bmr = 10 * w + 6.25 * h - 5 * FenrovoApplication.get().getCurrentUser().getAge() + 5;
		} else {
			String status = getPref("status", "Normal");
			bmr = 10 * w + 6.25 * h - 5 * FenrovoApplication.get().getCurrentUser().getAge() - 161;
			
			int correction = 0;
			
			if (!status.equals("Normal")) {
				correction = 300;
			}
			
			bmr += correction;
		}
		
		return bmr;	
	}

	/**
	 * Refreshes the user's gender from the preference before comparing, so an unset preference
	 * makes both isMale and isFemale false.
	 */
	public static boolean isMale() {
        FenrovoApplication.get().getCurrentUser().setGender(getPref("gender", ""));
        return FenrovoApplication.get().getCurrentUser().getGender().equals("Male");
    }

	public static boolean isFemale() {
        FenrovoApplication.get().getCurrentUser().setGender(getPref("gender", ""));
        return FenrovoApplication.get().getCurrentUser().getGender().equals("Female");
    }

	/**
	 * Local only: updates the preference and the user field without a server call.
	 */
	public static void setGender(String gender) {
        FenrovoApplication.get().getCurrentUser().addPref("gender", gender);
        FenrovoApplication.get().getCurrentUser().setGender(gender);
	}

    public static boolean isMercolaUser() {
        return FenrovoApplication.get().getCurrentUser().isMercolaUser();
    }
	
	/**
	 * Returns the id of the food added, or 0 if the server returned none.
	 */
	public static int addFood(final Food food) throws QueryException {
		try {
			JSONObject result = apiV2("add_food", new JSONObject().put("data", food.toJSON()));
			if (result.has("id")) {
				food.setFoodId(result.getInt("id"));
				// The cached copy under the returned id is dropped, so the next getFood fetches it
				// fresh.
				FoodCache.remove(food.getFoodId());
				return food.getFoodId();
			} else {
				return 0;
			}
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}
	}

	/**
	 * The cache entry is dropped only on a SUCCESS result; any other result returns false.
	 */
	public static boolean delFoodById(final int fid) throws QueryException {
		try {
			JSONObject result = apiV2("del_food", new JSONObject().put("id", fid));
			if (result.has("result") && result.getString("result").equals("SUCCESS")) {
				FoodCache.remove(fid);
				return true;
			}
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}
		return false;
	}

	/**
	 * Uses the delete endpoint with retire set. A replacement id of 0 means none and is left out
	 * of the request, and FoodCache is not touched here.
	 */
	public static boolean retireFood(final int fid, final int replacementFoodId) throws QueryException {
		try {
			JSONObject data = new JSONObject().put("id", fid).put("retire", true);
			if (replacementFoodId != 0) {
				data.put("new_food", replacementFoodId);
			}
			JSONObject result = apiV2("del_food", data);
			return result.has("result") && result.getString("result").equals("SUCCESS");
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}

	}

	/**
	 * Returns the server's response object as it is.
	 */
	public static JSONObject foodStats(final int fid) throws QueryException {
		try {
			return apiV2("food_stats", new JSONObject().put("id", fid));
		} catch (Exception e) {
			throw new QueryException(e);
		}
	}

	
	public static SearchHit[] getTopFoods() throws QueryException {
		final List<SearchHit> searchHits = new LinkedList<SearchHit>();
		try {
			JSONObject result = apiV2("get_topfoods", new JSONObject());
			JSONArray jfoods = result.getJSONArray("foods");
			for (int i = 0; i < jfoods.length(); i++) {
				searchHits.add(new SearchHit(jfoods.getJSONObject(i)));
			}
		} catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
		}
		return searchHits.toArray(new SearchHit[0]);
	}

    /**
     * The tab is sent as the enum constant's name.
     */
    public static SearchHit[] searchFoods(final String query, FoodSearchFragment.FoodSearchTabSelection selection) throws QueryException {
        final List<SearchHit> searchHits = new LinkedList<>();
        try {
            JSONObject result = apiV2("find_food", new JSONObject().put("query", query).put("tab", selection.name()));
            JSONArray jfoods = result.getJSONArray("foods");
            for (int i = 0; i < jfoods.length(); i++) {
                searchHits.add(new SearchHit(jfoods.getJSONObject(i)));
            }
        } catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
        }
        return searchHits.toArray(new SearchHit[0]);
    }


    /**
     * Returns the food id as text when found, "" when the server reports SUCCESS without an id,
     * and "failed" for any other result or for none.
     */
    public static String searchFoodByBarcode(final String bid) throws QueryException {

        try {
            JSONObject result = apiV2("barcode", new JSONObject().put("query", bid));
            if (result.has("foodId")) {
                return String.valueOf(result.getInt("foodId"));
            } else if (result.has("result")) {
                if (result.getString("result").equals("SUCCESS")) {
                    return "";
                } else {
                    return "failed";
                }
            } else {
                return "failed";
            }
        } catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
        }
    }

    public static void getMyCustomFoods() throws QueryException {
        try {
            MyFood.copyFromJson(apiV2("get_myfoods", new JSONObject()));
        } catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
        }
    }

    /**
     * Cached foods are returned without a request. Only the missing ids go into one get_foods
     * call, and the fetched foods follow the cached ones in the list. A null set, or a set whose
     * ids are all cached, makes no request. This method does not add fetched foods to FoodCache.
     */
    public static List<Food> getFoods(final Set<Integer> ids) throws QueryException {
        try {
            List<Food> foods = new ArrayList<Food>();
            JSONArray idsa = new JSONArray();
            if (ids != null) {
                for (int id : ids) {
                    Food food = FoodCache.get(id);
                    if (food == null) {
                        idsa.put(id);
                    } else {
                        foods.add(food);
                    }
                }

                if (idsa.length() > 0) {
                    JSONObject result = apiV2("get_foods", new JSONObject().put("ids", idsa));
                    if (result.has("foods")) {
                        JSONArray jfoods = result.getJSONArray("foods");
                        for (int i = 0; i < jfoods.length(); i++) {
                            foods.add(new Food(jfoods.getJSONObject(i)));
                        }
                    }
                }
            }
            return foods;
        } catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
        }
    }

    /**
     * A cached food counts only if it has the requested translation; otherwise the cached copy is
     * dropped and getFood fetches it again.
     */
    public static Food getFood(final int id, final int translationId) throws QueryException {
        if (FoodCache.get(id) != null && FoodCache.get(id).hasTranslation(translationId)) {
            return FoodCache.get(id);
        }

        FoodCache.remove(id);
        return getFood(id);
    }

    /**
     * Checks the cache first. A fetched food is built from the response and is not put into
     * FoodCache here.
     */
    public static Food getFood(final int id) throws QueryException {
        Food food;
        try {
            food = FoodCache.get(id);
            if (food == null) {
                JSONObject result = apiV2("get_food", new JSONObject().put("id", id));
                food = new Food(result);
            }
            return food;
        } catch (Exception e) {
            if (e instanceof QueryException) {
                throw (QueryException) e;
            } else {
                throw new QueryException(e);
            }
        }
    }

    /**
     * Dispatches to the matching edit call. Failures are printed rather than reported, and other
     * entry types are ignored.
     */
    public static void editDiaryEntry(DiaryEntry editEntry) {
        try {
            if (editEntry instanceof Serving) {
                Serving serving = (Serving) editEntry;
                editServing(serving);
            } else if (editEntry instanceof Exercise) {
                Exercise exercise = (Exercise) editEntry;
                editExercise(exercise);
            } else if (editEntry instanceof Biometric) {
                Biometric bioentry = (Biometric) editEntry;
                editBiometric(bioentry);
            } else if (editEntry instanceof Note) {
                Note noteEntry = (Note) editEntry;
                editNote(noteEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing on any failure.
     */
    public static JSONObject deleteSourceDiaryEntriesForDay(String day, String source){
        JSONObject q = new JSONObject();
        try {
            q.put("day", day);
            q.put("source", source);
            return apiV2("delete_source_diary_entries", q);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on any failure; DiaryGroup entries are left out of the request.
     */
    public static JSONObject addOrReplaceDiaryEntries(List<DiaryEntry> entries){
        try{
            JSONObject q = new JSONObject();
            q.put("diaryEntries", diaryEntriesToJSONArray(entries));
            return apiV2("add_diary_entries", q);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DiaryGroup entries are skipped, so only the other entry types are serialized.
     */
    public static JSONArray diaryEntriesToJSONArray(List<DiaryEntry> entries) throws JSONException {
        JSONArray diaryentries = new JSONArray();
        for (DiaryEntry entry : entries) {
            if (!(entry instanceof DiaryGroup)) {
                diaryentries.put(entry.toJSON());
            }
        }
        return diaryentries;
    }

    /**
     * With no current user there are no ads.
     */
    public static boolean showAds() {
        if (FenrovoApplication.get().getCurrentUser() == null) {
            return false;
        }
        return FenrovoApplication.get().getCurrentUser().isShowAds();
    }

    public static void setShowAds(boolean b) {
        FenrovoApplication.get().getCurrentUser().setShowAds(b);
    }

    /**
     * Asks the billing service for owned in-app items and returns true when the list holds the
     * "ad_free" SKU. A response code other than 0, or any exception, gives false.
     */
    public static boolean checkIfAdFreePurchased() {
        Bundle ownedItems;
        try {
            ownedItems = FenrovoApplication.get().getBillingService().getPurchases(3, Crondroid.PACKAGE_NAME, "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                for (String sku : ownedSkus) {
                    if (sku.equals("ad_free")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Query", e.getMessage());
        }

        return false;
    }

    /**
     * True only when the server answers SUCCESS for the given purchase data and signature.
     */
    public static boolean verifyAdFreePurchase(String signature, String purchaseData) throws QueryException {
        try {
            JSONObject result = apiV2("verify_android_inapp_purchase", new JSONObject()
                    .put("purchaseData", purchaseData)
                    .put("dataSignature", signature));
            return result.has("result") && result.get("result").equals("SUCCESS");
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * Sent straight through HttpCaller rather than apiV2, so there is no login check and no
     * re-login retry; the session key is passed instead of the auth block. The food id, barcode
     * and email flag travel in the query string.
     */
    public static void uploadLabel(byte[] labelImage, byte[] factsImage, int fid, String barcode, boolean fromEmail) throws QueryException {
        String URL = server("https://mobile.nutrition.example/") + "photoupload?foodId=" + fid + "&barcode=" + barcode + "&source=android&email=" + String.valueOf(fromEmail);
        try {
            HttpCaller.uploadLabelAndFactsV2(labelImage, factsImage, URL, FenrovoApplication.get().getCurrentUser().getSessionKey()).run();
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * Returns the raw response text of the upload.
     */
    public static String uploadNote(byte[] imageBytes, Note note, boolean fromEmail) throws QueryException {
        String URL = server("https://mobile.nutrition.example/") + "photoupload";
        try {
            return HttpCaller.uploadNote(imageBytes, URL, FenrovoApplication.get().getCurrentUser().getSessionKey(), note, fromEmail).run();
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * The callback receives the raw response on the calling thread; a failure throws before the
     * callback runs.
     */
    public static void reportIssue(byte[] photoBytes, byte[] logBytes, String message, int category, ReportIssueCallbacks callback, String email) throws QueryException {
        String URL = server("https://mobile.nutrition.example/") + "photoupload";
        try {
            callback.onReportResponse(HttpCaller.reportIssue(photoBytes, logBytes, URL, FenrovoApplication.get().getCurrentUser().getSessionKey(), category, message, email).run());
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * The query carries the nutrient, ranking and limit, and adds categoryIds only for a non-empty
     * group list. Results are sorted in descending order by perGram when rankBy is 1 and by
     * perCalorie when it is 2. A rankBy of 0 or below skips sorting. Other values keep the server
     * order, since the comparator returns 0 and the sort is stable.
     */
    public static List<OracleResult> queryOracle(int nutrientID, Integer[] foodGroupIDs, int rankBy, int limit) throws QueryException {
        try {
            JSONObject innerJSON = new JSONObject();
            innerJSON.put("nutrientId", nutrientID);
            innerJSON.put("rankBy", rankBy);
            innerJSON.put("limit", limit);
            if (foodGroupIDs != null && foodGroupIDs.length > 0) {
                JSONArray a = new JSONArray();
                for (int fgID : foodGroupIDs) {
                    a.put(fgID);
                }
                innerJSON.put("categoryIds", a);
            }
            JSONObject response = apiV2("oracle_query", innerJSON);
            JSONArray hits = response.getJSONArray("hits");
            List<OracleResult> result = new ArrayList<>(hits.length());
            for (int i = 0; i < hits.length(); i++) {
                JSONObject json = hits.getJSONObject(i);
                result.add(new OracleResult(json.getString("name"), json.getDouble("perHundredGram"), json.getDouble("perCalorie")));
            }
            if (rankBy > 0) {
                Collections.sort(result, new Comparator<OracleResult>() {
                    @Override
                    public int compare(OracleResult lhs, OracleResult rhs) {
                        if (rankBy == 1)
                            return Double.valueOf(rhs.perGram).compareTo(Double.valueOf(lhs.perGram));
                        if (rankBy == 2)
                            return Double.valueOf(rhs.perCalorie).compareTo(Double.valueOf(lhs.perCalorie));
                        return 0;
                    }
                });
            }
            return result;
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * Groups 0 to 5 default to on and higher ones to off. The key is "DG0" plus the index, so 3
     * gives "DG03ON" and 12 gives "DG012ON".
     */
    public static boolean isDiaryGroupOn(int index) {
        boolean diaryOn = false;

        if (index < 6) {
            diaryOn = true;
        }

        String key = "DG0" + index + "ON";
        return getBooleanPref(key, diaryOn);
    }

    public static boolean includeSugarAlcoholInNetCarbs() {
        return getBooleanPref(MACROS_SUGARALCOHOL_PREF, true);
    }

    /**
     * A missing or non-positive goldExpiry gives null; otherwise the value is read as epoch
     * milliseconds.
     */
    public static Date getGoldExpiry() {
        Long exp = getLongPref("goldExpiry", 0);
        if (exp > 0) {
            return new Date(exp);
        } else {
            return null;
        }
    }


    /**
     * Holds one message for the user: its text, the positive button label, a link, and a save
     * value and key taken from the pending notice.
     */
    public static class UserMessageContainer {

        public String message;
        public String url;
        public String posText;
        public String saveValue;
        public String saveKey;

        public UserMessageContainer(String m, String poText, String u, String sv, String sk) {
            message = m;
            posText = poText;
            url = u;
            saveValue = sv;
            saveKey = sk;
        }
    }

    /**
     * Returns the stored privacy notice paired with the marker "ppv" and removes the preference,
     * so each notice is returned only once. Returns null when no notice is stored.
     */
    private static String[] pendingUserMessage() {
        if(FenrovoApplication.get().getCurrentUser().getPrefs() != null &&
                FenrovoApplication.get().getCurrentUser().getPrefs().containsKey("privacy_notice")) {
            String[] pendingUserMessage = new String[2];
            pendingUserMessage[0] = FenrovoApplication.get().getCurrentUser().getPrefs().get("privacy_notice");
            pendingUserMessage[1] = "ppv";
            FenrovoApplication.get().getCurrentUser().removePref("privacy_notice");
            return pendingUserMessage;

        }
        return null;
    }

    /**
     * A message counts as a privacy message when its second slot is "ppv".
     */
    public static boolean isPrivacyMessage(String[] pendingUserMessage) {
        return pendingUserMessage != null && pendingUserMessage[1].equals("ppv");
    }


    /**
     * Consumes the pending notice and wraps it in a container with a fixed message and button
     * text; the notice value becomes saveValue and "ppv" becomes saveKey. Returns null when
     * nothing is pending.
     */
    public static UserMessageContainer getParsedUserMessage() {
        String[] pendingUserMessage = pendingUserMessage();
        if(pendingUserMessage != null && isPrivacyMessage(pendingUserMessage)) {
            String message = "Our Privacy Policy has been recently updated to improve clarity about how we protect your personal information";
            return new UserMessageContainer(message, "Privacy Policy", "https://nutrition.example/privacy/", pendingUserMessage[0], pendingUserMessage[1]);
        }
        return null;
    }


        public enum PrefferedWeightUnit {
        Kilograms, Pounds
    }

    public enum PrefferedHeightUnit {
        Centimeters, Inches
    }


    /**
     * Set by checkAndSetGold when gold came from an active subscription rather than the server.
     */
    public static boolean isBorrowingSubscription() {
       return FenrovoApplication.get().getCurrentUser().isBorrowingSubscription();
    }

	/**
	 * Uses the same factor as getWeightInPounds in the other direction, e.g. 150 lb gives about
	 * 68.04 kg.
	 */
	public static double poundsToKg(double pounds) {
		return pounds * 0.45359237038;
	}

    /**
     * The logo downloaded by assignLogoURL during login; null when the user has no pro branding.
     */
    public static Bitmap getProLogo() {
        return FenrovoApplication.get().getCurrentUser().getProLogo();
    }

    public static String getProName() {
        return FenrovoApplication.get().getCurrentUser().getProName();
    }

    /**
     * Reflects client_details.hideNutrition from the last login response.
     */
    public static boolean isNutrientInformationHidden() {
        return FenrovoApplication.get().getCurrentUser().isNutrientInformationHidden();
    }

    public static List<SharingRequest> getSharingRequests() {
        return sharingRequests;
    }
}
