/*
 * Robolectric test of SettingActivity as started from the home screen's settings button. It checks
 * that the notification toggle is saved and read back by a new activity. It also checks that
 * logging out finishes with RESULT_OK and clears isLogIn. Finally, once main receives that result,
 * the home routes to LogInFragment, the diary settings are forgotten and /logoutFromWatch reaches
 * the phone.
 */
package com.fenrovo.fenrovo

import android.app.Activity
import android.os.Looper
import android.widget.Button
import app.setup.fragments.LogInFragment
import com.fenrovo.fenrovo.activities.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.SharedPrefStore

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val phone by lazy { Phone(app) }

    @Test
    fun notificationsToggleAndLogOutClearsTheHome() {
        phone.installApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        phone.send("/diaryData", phone.diary())
        shadowOf(Looper.getMainLooper()).idle()
        main.requireViewById<Button>(R.id.settings_button).performClick()
        // The button starts SettingActivity for a result; the intent is reused to build it and to
        // return the result to main.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, started.intent.component!!.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java, started.intent).setup().get()
        val allow = settings.requireViewById<Button>(R.id.allow_notifications_button)
        assertEquals("Allow Notifications\nOn", allow.text.toString())
        // One click flips the stored isAllowNotification, read with a default of true, and the
        // button label follows it.
        allow.performClick()
        assertEquals("Allow Notifications\nOff", allow.text.toString())
        assertFalse(SharedPrefStore(app).getBoolean("isAllowNotification", true))
        // A new activity reads the saved value, so the label is not only in-memory state.
        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("Allow Notifications\nOff", reopened.requireViewById<Button>(R.id.allow_notifications_button).text.toString())

        settings.requireViewById<Button>(R.id.log_out_reminder_button).performClick()
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertFalse(SharedPrefStore(app).getBoolean("isLogIn"))

        // Only when main receives the OK result does it clear the diary data through DataStore and
        // switch to LogInFragment.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is LogInFragment)
        // clearData keeps only isRestrictedClient in the settings, so the diary's kcal is gone.
        assertFalse(SharedPrefStore(app).loadSettings().containsKey("kcal"))
        assertTrue(phone.received("/logoutFromWatch")!!.dataMap.getBoolean("/logoutFromWatch"))
    }
}
