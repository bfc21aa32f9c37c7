package com.fenrovo.fenrovo.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.fenrovo.fenrovo.R;
import com.fenrovo.fenrovo.notification.NotificationSettings;

import preferences.SharedPrefStore;

public final class SettingActivity extends FragmentActivity {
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
            Context context = SettingActivity.this.getApplicationContext();
            NotificationSettings.Companion.setAllowNotification(context, SettingActivity.this.allowNotification);
            SettingActivity.this.updateAllowNotificationButton(SettingActivity.this.allowNotification);
            context = SettingActivity.this.getApplicationContext();
            SharedPrefStore preferences = new SharedPrefStore(context);
            // Same key that initViews reads, so the choice survives a restart.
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
      View view = this.findViewById(R.id.allow_notifications_button);
      this.allowNotificationButton = (Button)view;
      view = this.findViewById(R.id.log_out_reminder_button);
      this.logOutButton = (Button)view;
      // setPadding takes raw pixels (left, top, right, bottom), not density-scaled values.
      this.allowNotificationButton.setPadding(42, 8, 42, 2);
      Context context = this.getApplicationContext();
      SharedPrefStore preferences = new SharedPrefStore(context);
      // Defaults to allowed when nothing is stored, matching the field's initial value.
      this.allowNotification = preferences.getBoolean("isAllowNotification", true);
      this.updateAllowNotificationButton(this.allowNotification);
   }

   private final void logOut() {
      Context context = this.getApplicationContext();
      SharedPrefStore preferences = new SharedPrefStore(context);
      preferences.putBoolean("isLogIn", false);
      // -1 is Activity.RESULT_OK, returned after the login flag is cleared.
      this.setResult(-1);
      this.finish();
   }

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
      // Must run before bindClickListeners, which dereferences the buttons assigned here.
      this.initViews();
      this.bindClickListeners();
   }
}
