/*
 * Tests the Data Layer listener on its own, with no activity started, so phone data is stored even
 * while the app is closed. Each item Phone sends or each capability change is checked against the
 * SharedPrefStore value it sets.
 */
package com.fenrovo.fenrovo.api

import com.fenrovo.fenrovo.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.SharedPrefStore

@RunWith(RobolectricTestRunner::class)
class DataLayerListenerServiceTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private val phone by lazy { Phone(app) }
    private val store by lazy { SharedPrefStore(app) }

    @Test
    fun storesThePhoneDataWhileTheAppIsClosed() {
        phone.installApp()
        assertTrue(store.getBoolean("isExistAppInPhone"))

        phone.send("/diaryData", phone.diary())
        // A diary sets isLogIn and isPair and copies userIdAndCurrentDay into its own string key,
        // besides storing the whole map.
        assertTrue(store.getBoolean("isLogIn"))
        assertTrue(store.getBoolean("isPair"))
        assertEquals("42_2024-05-01", store.getString("userIdAndCurrentDay"))
        assertEquals(1450, store.loadSettings()["kcal"])
        phone.send("/nutrientData", hashMapOf<String, Any>("Fiber" to 12))
        assertEquals(12, store.loadNutrients()["Fiber"])
        phone.send("/nutrientVisible", true)
        assertTrue(store.getBoolean("isShowNutrientSummary"))
        phone.send("/logInStatus", false)
        assertFalse(store.getBoolean("isLogIn"))
        // A /sessionKey item is not stored under the sessionKey key.
        phone.send("/sessionKey", "abc")
        assertEquals("", store.getString("sessionKey"))

        phone.uninstallApp()
        assertFalse(store.getBoolean("isExistAppInPhone"))
    }
}
