/*
 * Robolectric tests of MainActivity's routing and diary screen. Phone plays the other side: adding
 * or removing its capability and sending Data Layer items. The activity reacts to these through
 * its listeners, so screen() idles the main looper before each lookup in fragment_container.
 * Routing depends on whether the phone app exists, whether a diary or a login status arrived, and
 * whether the client is restricted.
 */
package com.fenrovo.fenrovo

import android.os.Looper
import android.widget.TextView
import android.view.View
import app.setup.fragments.DownloadFragment
import app.setup.fragments.LogInFragment
import app.setup.fragments.MainFragment
import app.setup.fragments.PairOnPhoneFragment
import app.setup.fragments.PlainFragment
import app.setup.fragments.SplashFragment
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.SharedPrefStore
import storage.DataStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val phone by lazy { Phone(RuntimeEnvironment.getApplication()) }

    private fun MainActivity.screen(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.fragment_container)
    }

    /**
     * Traces one route: splash while not yet resumed, download without the phone app, pairing with
     * it, the diary on data, log-in on a false status, and back to download once the app is gone,
     * which also clears isLogIn.
     */
    @Test
    fun routesFromSplashByPhoneAppPairingAndLogin() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        assertTrue(controller.get().screen() is SplashFragment)
        val activity = controller.resume().get()
        assertTrue(activity.screen() is DownloadFragment)

        phone.installApp()
        assertTrue(activity.screen() is PairOnPhoneFragment)
        activity.requireViewById<View>(R.id.pair_button).performClick()
        // The pair button writes /requestPair as true for the phone to read.
        assertTrue(phone.received("/requestPair")!!.dataMap.getBoolean("/requestPair"))

        // A diary counts as a login, so MainFragment follows without a /logInStatus item.
        phone.send("/diaryData", phone.diary())
        assertTrue(activity.screen() is MainFragment)
        phone.send("/logInStatus", false)
        assertTrue(activity.screen() is LogInFragment)

        phone.uninstallApp()
        assertTrue(activity.screen() is DownloadFragment)
        assertFalse(SharedPrefStore(activity).getBoolean("isLogIn"))
    }

    /**
     * isRestrictedClient in the diary outranks the login status, survives a new activity, and
     * survives DataStore.clear, because clearData keeps that flag.
     */
    @Test
    fun restrictedClientSeesThePlainScreenWhateverTheLogin() {
        phone.installApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        phone.send("/diaryData", phone.diary(restricted = true))
        assertTrue(activity.screen() is PlainFragment)
        phone.send("/logInStatus", true)
        assertTrue(activity.screen() is PlainFragment)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(again.screen() is PlainFragment)
        DataStore(activity).clear()
        phone.send("/logInStatus", true)
        assertTrue(activity.screen() is PlainFragment)
    }

    /**
     * Diary and nutrient text are rebuilt from each item the phone sends; /nutrientVisible only
     * toggles the nutrient view's visibility.
     */
    @Test
    fun diaryShowsWhatThePhoneSent() {
        phone.installApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        phone.send("/nutrientVisible", true)
        phone.send("/nutrientData", hashMapOf<String, Any>("Protein" to "52 g"))
        phone.send("/diaryData", phone.diary())
        assertTrue(activity.screen() is MainFragment)

        val diary = activity.requireViewById<TextView>(R.id.diary_text).text.toString()
        assertTrue(diary, diary.contains("kcal: 1450"))
        val nutrients = activity.requireViewById<TextView>(R.id.nutrient_text)
        assertEquals(View.VISIBLE, nutrients.visibility)
        assertTrue(nutrients.text.contains("Protein: 52 g"))

        phone.send("/nutrientVisible", false)
        activity.screen()
        assertEquals(View.GONE, nutrients.visibility)
        // A second diary replaces the first, so the new kcal value is shown.
        phone.send("/diaryData", phone.diary().apply { put("kcal", 1900) })
        activity.screen()
        assertTrue(activity.requireViewById<TextView>(R.id.diary_text).text.contains("kcal: 1900"))
    }
}
