/*
 * Receives an install referrer broadcast and, when the referrer carries an auth value, saves the
 * user id, token and action from it into SharePref. Only the first such referrer is stored; once
 * install_action_saved or install_action_executed exists, later broadcasts are only logged.
 */
package com.fenrovo.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReferrerCatcher extends BroadcastReceiver {

	private static String referrer = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset on every broadcast; it becomes null if the extras exist but hold no referrer.
		referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");

            if(referrer != null && referrer.contains("auth")) {
                try {
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                    // The decoded referrer is a query string such as act=x&auth=y&id=7, so a host
                    // and "?" are put in front of it to let Uri read its parameters.
                    Uri uri = Uri.parse("diary.example?"+referrer);
                    String act = uri.getQueryParameter("act");
                    String token = uri.getQueryParameter("auth");
                    String id = uri.getQueryParameter("id");

                    // if an action was already saved or executed, ignore
                    if (SharePref.getString(context, "install_action_executed", null) == null
                            && SharePref.getString(context, "install_action_saved", null) == null) {

                        // A missing or non-numeric id throws here before any key is written, so
                        // nothing is saved for that referrer.
                        SharePref.putInt(context, "magic_user_id", Integer.parseInt(id));
                        SharePref.putString(context, "install_action_saved", "true");
                        SharePref.putString(context, "magic_token", token);
                        SharePref.putString(context, "magic_action", act);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
		}
        Log.w("REFERRER", "Referer is: " + referrer);
	}
}
