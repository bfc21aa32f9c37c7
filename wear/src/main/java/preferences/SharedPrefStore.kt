package preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import diary.DiaryCodec

/**
 * The watch app's stored state: flags and strings, the diary map the phone sent (the settings,
 * which hold isRestrictedClient, userIdAndCurrentDay and the user's profile), its nutrient map and
 * the BIA results by day.
 */
class SharedPrefStore(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("fenrovo_watch", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = preferences.getBoolean(key, defValue)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getString(key: String): String = preferences.getString(key, "")!!

    fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    /** The stored diary map; until one arrives, a client that is not restricted. */
    fun loadSettings(): Map<String, Any> = loadMap("settings") ?: mapOf("isRestrictedClient" to false)

    fun saveSettings(settings: Map<String, Any>) = saveMap("settings", settings)

    fun loadNutrients(): Map<String, Any> = loadMap("nutrients") ?: emptyMap()

    fun saveNutrients(nutrients: Map<String, Any>) = saveMap("nutrients", nutrients)

    fun loadResults(key: String): HashMap<String, Any>? = loadMap(key)

    fun saveResults(results: HashMap<String, Any>, key: String) = saveMap(key, results)

    /** Data or a login status came from the phone app, so it is installed and paired. */
    fun initFlags() = preferences.edit().putBoolean("isExistAppInPhone", true).putBoolean("isPair", true).apply()

    /** Tells the shown diary that new data from the phone is stored. */
    fun sendUpdate() = preferences.edit().putLong("updatedAt", System.nanoTime()).apply()

    /** The profile a BIA measurement needs, as the tracker takes it (Float, Float, String, Int). */
    fun getUserProfile(): Map<String, Any> {
        val settings = loadSettings()
        val profile = HashMap<String, Any>()
        (settings["userHeight"] as? Number)?.let { profile["userHeight"] = it.toFloat() }
        (settings["userWeight"] as? Number)?.let { profile["userWeight"] = it.toFloat() }
        (settings["userSex"] as? String)?.let { profile["userSex"] = it }
        (settings["userAge"] as? Number)?.let { profile["userAge"] = it.toInt() }
        return profile
    }

    /** Forgets the diary and nutrient maps the phone sent; whether the client is restricted stays. */
    fun clearData() {
        saveSettings(mapOf("isRestrictedClient" to (loadSettings()["isRestrictedClient"] ?: false)))
        preferences.edit().remove("nutrients").apply()
    }

    private fun saveMap(key: String, map: Map<String, Any>) =
        preferences.edit().putString(key, Base64.encodeToString(DiaryCodec.encode(map), Base64.NO_WRAP)).apply()

    private fun loadMap(key: String): HashMap<String, Any>? =
        preferences.getString(key, null)?.let { DiaryCodec.decoder.decode(Base64.decode(it, Base64.NO_WRAP)) }
}
