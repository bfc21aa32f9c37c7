/*
 * Robolectric tests of the BIA measurement on the watch. Phone installs the health platform and
 * the phone app and sends a diary, and deliver pushes readings through HealthServiceClient's
 * service interface. Each test then checks which fragment BIAMainActivity shows, whether it
 * finishes, and what result it returns, stores, sends to the phone and shows on the home screen.
 * Deliveries and fragment commits are posted to the main looper, so every check is preceded by an
 * idle, directly or through screen().
 */
package com.fenrovo.fenrovo

import android.Manifest
import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import diary.DiaryCodec
import internal.HealthServiceClient
import n3.ProgressFragment
import n3.RetryFragment
import n3.StartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.SharedPrefStore

@RunWith(RobolectricTestRunner::class)
class BIAMainActivityTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val phone by lazy { Phone(app) }

    /**
     * Runs everything queued on the main looper, so that Data Layer callbacks and posted fragment
     * transactions have taken effect before an assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles first so that a transaction started by the last reading is committed before the
     * container is read.
     */
    private fun BIAMainActivity.screen(): Fragment? {
        idle()
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    /** One BIA reading: status, the eight body values, progress. */
    private fun deliver(status: Int, progress: Float) = HealthServiceClient.getInstance().serviceInterface
        .deliver("BIA", 1714550400000L, status, 21.5f, 17.2f, 44.1f, 43.0f, 36.4f, 1710f, 78.5f, 63.3f, progress)

    /**
     * Prepares a watch that can measure: platform at the default version, sensors granted, phone
     * app present, MainActivity started. The diary is then sent so it reaches the stored settings
     * through the Data Layer, giving the profile and the userIdAndCurrentDay that later keys the
     * result.
     */
    private fun watchWithDiary(): MainActivity {
        Phone.installHealthPlatform(app)
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)
        phone.installApp()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        phone.send("/diaryData", phone.diary())
        idle()
        return main
    }

    @Test
    fun measurementIsReturnedSavedSentAndShownOnTheDiary() {
        val main = watchWithDiary()
        val measure = main.requireViewById<View>(R.id.measure_bia_button)
        assertEquals(View.VISIBLE, measure.visibility)
        measure.performClick()
        // The measure button starts BIAMainActivity for a result; its intent is reused to build
        // that activity and later to hand the result back to main.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(BIAMainActivity::class.java.name, started.intent.component!!.className)

        val bia = Robolectric.buildActivity(BIAMainActivity::class.java, started.intent).setup().get()
        assertTrue(bia.screen() is StartFragment)
        // deliver reports true here because a tracker takes the reading; compare the false in the
        // test without a profile.
        assertTrue(deliver(0, 0.5f))
        assertTrue(bia.screen() is ProgressFragment)
        assertEquals("Measuring… 50%", bia.requireViewById<TextView>(R.id.bia_progress_text).text.toString())
        // A progress of 1 ends the measurement: the activity finishes with RESULT_OK.
        deliver(0, 1f)
        idle()
        assertTrue(bia.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(bia).resultCode)
        val result = shadowOf(bia).resultIntent
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val data = result.getSerializableExtra("42_2024-05-01") as HashMap<String, Any>
        assertEquals(1710.0, data["BASAL_METABOLIC_RATE"] as Double, 0.01)
        // The reading's timestamp comes back as a Double, as do the body values.
        assertEquals(1714550400000.0, data["BIA_TIME_STAMP"] as Double, 0.0)
        assertEquals(data, SharedPrefStore(app).loadResults("42_2024-05-01"))

        // Returning the result to main makes it send /biaData to the phone, list the values and
        // show the trend button.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        idle()
        assertEquals(data, DiaryCodec.decoder.decode(phone.received("/biaData")!!.dataMap.getByteArray("/biaData")!!))
        assertTrue(main.requireViewById<TextView>(R.id.bia_text).text.contains("BASAL_METABOLIC_RATE: 1710.0"))
        assertEquals(View.VISIBLE, main.requireViewById<View>(R.id.see_trend_button).visibility)
        main.requireViewById<View>(R.id.see_trend_button).performClick()
        assertTrue(phone.received("/seeTrend")!!.dataMap.getBoolean("/seeTrend"))

        // A new MainActivity still shows the result, so it is read from storage and not from the
        // returned intent.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(reopened.requireViewById<TextView>(R.id.bia_text).text.contains("BODY_FAT_RATIO: 21.5"))

        // after a log-out, another user's diary of another day shows no result: on the new home and on one left open
        main.openSettingActivity()
        // The settings activity returning OK is how the home takes the log-out; the diary sent
        // afterwards carries another userIdAndCurrentDay, so no stored result matches it.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        phone.send("/diaryData", phone.diary().apply { put("userIdAndCurrentDay", "43_2024-05-02") })
        idle()
        for (home in listOf(main, reopened)) {
            assertEquals("", home.requireViewById<TextView>(R.id.bia_text).text.toString())
            assertEquals(View.GONE, home.requireViewById<View>(R.id.see_trend_button).visibility)
        }
    }

    /**
     * The status alone picks the screen: 4 leads to RetryFragment, 1 back to StartFragment, 0 with
     * progress to ProgressFragment, and the activity stays open throughout.
     */
    @Test
    fun failedReadingAsksToRetryAndTheTrackerKeepsListening() {
        watchWithDiary()
        // Built without MainActivity's intent; the diary already stored is enough.
        val bia = Robolectric.buildActivity(BIAMainActivity::class.java).setup().get()
        idle()
        deliver(4, 0f)
        assertTrue(bia.screen() is RetryFragment)
        deliver(1, 0f)
        assertTrue(bia.screen() is StartFragment)
        deliver(0, 0.2f)
        assertTrue(bia.screen() is ProgressFragment)
        assertFalse(bia.isFinishing)
    }

    @Test
    fun trackingStartsOnlyOnceBodySensorsAreGranted() {
        watchWithDiary()
        // With the permission denied, the activity asks for it; a denied answer under request code
        // 100 finishes it.
        shadowOf(app).denyPermissions(Manifest.permission.BODY_SENSORS)
        val denied = Robolectric.buildActivity(BIAMainActivity::class.java).setup().get()
        denied.onRequestPermissionsResult(100, arrayOf(Manifest.permission.BODY_SENSORS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)

        val bia = Robolectric.buildActivity(BIAMainActivity::class.java).setup().get()
        idle()
        assertEquals(Manifest.permission.BODY_SENSORS, shadowOf(bia).lastRequestedPermission.requestedPermissions[0])
        // No fragment is shown until the permission is granted.
        assertNull(bia.screen())
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)
        bia.onRequestPermissionsResult(100, arrayOf(Manifest.permission.BODY_SENSORS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(bia.screen() is StartFragment)
        assertTrue(deliver(0, 0.1f))
    }

    /**
     * No diary is sent, so the stored profile is empty: StartFragment shows, but deliver reports
     * false and the activity finishes.
     */
    @Test
    fun noTrackerWithoutAProfileOrWithAnOldPlatform() {
        Phone.installHealthPlatform(app)
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)
        val bia = Robolectric.buildActivity(BIAMainActivity::class.java).setup().get()
        idle()
        assertTrue(bia.screen() is StartFragment)
        assertFalse(deliver(0, 0.5f))
        assertTrue(bia.isFinishing)

        // 129999999 is one below the default 130000000 the other tests install, and MainActivity
        // then stores isAvailableMeasureBIA as false.
        Phone.installHealthPlatform(app, 129999999)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertFalse(SharedPrefStore(app).getBoolean("isAvailableMeasureBIA"))
    }

    /**
     * Only the Play Store is installed, not the health platform, so BIAMainActivity opens the
     * platform's store page at once.
     */
    @Test
    fun missingPlatformOpensItsStorePage() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)
        val bia = Robolectric.buildActivity(BIAMainActivity::class.java).setup().get()
        assertEquals("https://play.google.com/store/apps/details?id=com.samsung.android.service.health",
            shadowOf(bia).nextStartedActivity.dataString)
    }
}
