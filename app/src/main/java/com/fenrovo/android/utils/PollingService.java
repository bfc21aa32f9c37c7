/*
 * Checks the server for pending messages, stores them as flags in SharePref, then tells the UI
 * which one to act on. processMessages(activity, callback) runs the blocking poll on a new thread,
 * reads the stored flags back and posts the chosen type to the activity's UI thread. poll needs a
 * stored UID and auth token; without them nothing is sent, and flags stored earlier still drive
 * the callback.
 */
package com.fenrovo.android.utils;

import android.app.Activity;
import android.util.Log;

import com.fenrovo.android.FenrovoApplication;
import com.fenrovo.android.activities.MainActivity;
import com.fenrovo.android.model.Message;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingService {

	private static final String TAG = "CRON-POLLER";

	public static void poll() {

		int uid = SharePref.getInt(FenrovoApplication.get(),SharePref.UID,0);
		String authToken = SharePref.getString(FenrovoApplication.get(), SharePref.AUTH_TOKEN,null);

		// A zero UID or a missing token means there is no session, so the server is not contacted.
		if (uid == 0 || authToken == null) {
			// cant make call
			return;
		}

		Log.i(TAG, "HAVE AUTHENTICATION DETAILS");

		poll(uid, authToken);
	}

	private static void poll(int uid, String authToken) {
		String url = String.format(Locale.US, "%sapi/v2/%s", FenrovoQuery.server("https://mobile.diary.example/"), "check_messages" );

		try {
			JSONObject body = new JSONObject();
			body.put("auth", FenrovoQuery.getAuth(uid, authToken));

			// A blocking network call, so poll must be called off the main thread.
			String result= HttpCaller.callAPIv2(url, body).run();

			JSONObject responseObj = new JSONObject(result);

			if(responseObj.has("messages")) {
				processMessages(responseObj);
			}
		} catch (Exception e) {
			// Any failure, including malformed JSON partway through the message list, is logged
			// and dropped; messages handled before it keep their stored flags.
			Log.e(TAG, e.getMessage() != null ? e.getMessage() : "");
		}

	}

	private static void processMessages(JSONObject responseObj) throws JSONException{

		JSONArray messages = responseObj.getJSONArray("messages");
		for(int i = 0 ;i < messages.length(); i++) {

			JSONObject messageObj = messages.getJSONObject(i);

			Message message = new Message(messageObj);

			processMessage(message);
		}

		Log.i(TAG, "Finished processing "+ messages.length() + " messages");

	}

	private static void processMessage(Message message) {

		// VALIDATED_EMAIL and DATA_CHANGED store "true" and POPUP stores its text, each under the
		// type's name; any other type is ignored.
		switch (message.type) {

			case VALIDATED_EMAIL:
			case DATA_CHANGED:

				SharePref.putString(FenrovoApplication.get(), message.type.name(), "true");

				break;

			case POPUP:

				SharePref.putString(FenrovoApplication.get(), message.type.name(), message.text);
				break;
		}
	}

	private static boolean diaryActive() {

		// whether the diary fragment of the main activity is currently shown

		final Activity activity = FenrovoApplication.get().getActiveActivity();

		if(activity!= null && activity instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) activity;

			if(mainActivity.getDiaryFragment() != null) {
				if(mainActivity.getDiaryFragment().isAdded()) {
					return true;
				}
			}
		}
		return false;
	}


	public static void processMessages( final Activity activity, final Utils.GeneralCallbackTyped<Message.Type> callback) {


		Thread messageProcessor = new Thread(new Runnable() {

			@Override
			public void run() {


				PollingService.poll();

			       	Message.Type type ;

					if (SharePref.getString(FenrovoApplication.get(),
							Message.Type.DATA_CHANGED.name(), "false").equals("true") && Utils.isValidActivity(activity)) {

						// Resetting the flag to "false" consumes it, so the same change is
						// reported once.
						SharePref.putString(FenrovoApplication.get(), Message.Type.DATA_CHANGED.name(), "false");

						type =  (Message.Type.DATA_CHANGED);

					} else if (!SharePref.getString(FenrovoApplication.get(), Message.Type.POPUP.name(), "false").equals("false") && Utils.isValidActivity(activity)) {

						// DATA_CHANGED wins when both flags are set; the popup flag holds the
						// message text and is not reset here, so it is reported again on each run
						// until something clears it.
						type = Message.Type.POPUP;

					} else {
						type =  null;
					}

				PollingService.callback(activity, callback,type);
				
			}
		});

		messageProcessor.start();
	}

		private static void callback(Activity activity,final Utils.GeneralCallbackTyped<Message.Type> callback, final Message.Type type) {

			// No callback runs when nothing is pending.
			if (type != null) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						switch (type) {

							case DATA_CHANGED:
							case POPUP:
								callback.onFinished(type);
								break;
						}

					}
				});
			}
		}
}
