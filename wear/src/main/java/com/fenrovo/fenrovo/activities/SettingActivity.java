/*
 * Runs a watch settings screen with two buttons. onCreate inflates the layout, then initViews
 * loads the stored "isAllowNotification" flag (true if absent) and styles the toggle button.
 * bindClickListeners then wires the buttons: the toggle flips the flag, pushes it to
 * NotificationSettings, restyles the button and saves it again. Log out stores "isLogIn" as false
 * and finishes with RESULT_OK.
 */
package com.fenrovo.fenrovo.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.fenrovo.fenrovo.R;
import com.fenrovo.fenrovo.notification.NotificationSettings;

import preferences.SharedPrefStore;

public final class SettingActivity extends FragmentActivity {
   /**
    * The initial true is replaced in initViews by the stored value.
    */
   private boolean allowNotification = true;
   private Button allowNotificationButton;
   private Button logOutButton;

   private final void bindClickListeners() {
      this.allowNotificationButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Toggles first, so the notification setting, the button and the stored preference all get the new
            // value.
            SettingActivity.this.allowNotification ^= true;
            NotificationSettings.Companion.setAllowNotification(SettingActivity.this.getApplicationContext(), SettingActivity.this.allowNotification);
            SettingActivity.this.updateAllowNotificationButton(SettingActivity.this.allowNotification);
            SharedPrefStore preferences = new SharedPrefStore(SettingActivity.this.getApplicationContext());
            preferences.putBoolean("isAllowNotification", SettingActivity.this.allowNotification);
         }
      });
      this.logOutButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            SettingActivity.this.logOut();
         }
      });
   }

   private final void initViews() {
      this.allowNotificationButton = this.findViewById(R.id.allow_notifications_button);
      this.logOutButton = this.findViewById(R.id.log_out_reminder_button);
      this.allowNotificationButton.setPadding(42, 8, 42, 2);
      SharedPrefStore preferences = new SharedPrefStore(this.getApplicationContext());
      // This key must match the one written by the toggle listener, or the saved choice would not
      // be read back.
      this.allowNotification = preferences.getBoolean("isAllowNotification", true);
      this.updateAllowNotificationButton(this.allowNotification);
   }

   private final void logOut() {
      SharedPrefStore preferences = new SharedPrefStore(this.getApplicationContext());
      preferences.putBoolean("isLogIn", false);
      // The activity closes right after reporting RESULT_OK, so the caller sees the logout through
      // the result.
      this.setResult(RESULT_OK);
      this.finish();
   }

   /**
    * Sets the background and the text together, so both always reflect the same flag value.
    */
   private final void updateAllowNotificationButton(boolean isAllow) {
      if (isAllow) {
         this.allowNotificationButton.setBackgroundResource(R.drawable.notification_button_on);
         this.allowNotificationButton.setText(R.string.notification_allowed);
      } else {
         this.allowNotificationButton.setBackgroundResource(R.drawable.notification_button_off);
         this.allowNotificationButton.setText(R.string.notification_blocked);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_setting);
      // initViews must run before bindClickListeners, because the listeners are set on button
      // fields that initViews assigns. Swapping the two calls would throw a NullPointerException.
      this.initViews();
      this.bindClickListeners();
   }
}
