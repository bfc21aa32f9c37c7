/*
 * Hosts the watch app's screens in a single fragment container and picks which one to show. The
 * choice depends on whether the companion phone app is reachable, on data items the phone pushes,
 * and on flags kept in SharedPrefStore. onCreate shows the splash screen and starts the health
 * tracking service, which records BIA support once connected. onResume registers the Data Layer
 * and capability listeners and queries the capability, and that result routes away from the splash
 * screen. onDataChanged handles the session key, login status and diary data paths. Two result
 * launchers handle the settings and BIA activities.
 */
package com.fenrovo.fenrovo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

import com.fenrovo.fenrovo.activities.SettingActivity
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.samsung.android.service.health.tracking.ConnectionListener
import com.samsung.android.service.health.tracking.HealthTrackerException
import com.samsung.android.service.health.tracking.HealthTrackingService
import com.samsung.android.service.health.tracking.data.HealthTrackerType

import app.setup.fragments.DownloadFragment
import app.setup.fragments.LogInFragment
import app.setup.fragments.MainFragment
import app.setup.fragments.PairOnPhoneFragment
import app.setup.fragments.PlainFragment
import app.setup.fragments.SplashFragment

import preferences.SharedPrefStore

import storage.DataStore
import diary.DiaryCodec

import java.util.HashMap

/**
 * The activity only gets data and capability callbacks between onResume and onPause, because the
 * listeners are registered and removed there.
 */
class MainActivity : FragmentActivity(), CapabilityClient.OnCapabilityChangedListener, DataClient.OnDataChangedListener {

    /**
     * Assigned in onCreate, before either launcher can deliver a result that dereferences it.
     */
    private var dataStore: DataStore? = null
    /**
     * Stays null if constructing the service throws in onCreate, which is why onDestroy uses a
     * safe call.
     */
    private var healthService: HealthTrackingService? = null

    /**
     * Each fragment is created once per activity instance and reused on every replace, so
     * diaryFragment keeps its own state across screen switches.
     */
    private val splashFragment = SplashFragment()
    private val diaryFragment = MainFragment()
    private val restrictedFragment = PlainFragment()
    private val loginFragment = LogInFragment()
    private val noAppFragment = DownloadFragment()
    private val pairOnPhoneFragment = PairOnPhoneFragment()

    /**
     * Replaced with the service's list when the connection succeeds.
     */
    private var supportedTrackerTypes: List<HealthTrackerType?> = mutableListOf()
    // Once the health tracking service connects, records whether BIA measurement is supported.
    private val connectionListener = object : ConnectionListener {
        override fun onConnectionSuccess() {
            try {
                supportedTrackerTypes = healthService!!
                    .trackingCapability
                    .supportHealthTrackerTypes
                // This loop only ever writes true, so on a device without BIA the flag keeps
                // whatever value was already stored.
                for (trackerType in supportedTrackerTypes) {
                    // Types are matched by their name string, not by enum identity.
                    when(trackerType?.name){
                        "BIA" -> {
                            Log.d("TAG", "BIA is available")
                            SharedPrefStore(applicationContext).putBoolean ("isAvailableMeasureBIA", true)
                        }
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Log.d("TAG", "Service Connection Lost")
            }
        }

        override fun onConnectionEnded() { }

        override fun onConnectionFailed(e: HealthTrackerException) {
            Log.d("TAG", "Service Connection Lost e is $e")
        }
    }

    /**
     * FILTER_ALL counts every node that advertises the capability, reachable or not. A failed task
     * does nothing, so the current screen stays as it is.
     */
    private fun checkRemotePhoneApp() {
        Wearable.getCapabilityClient(this).getCapability(
            "verify_remote_phone_app",
            CapabilityClient.FILTER_ALL
        ).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val capabilityInfo = task.result
                updatePhoneAppState(capabilityInfo as CapabilityInfo)
            }
        }
    }

    /**
     * An OK result from settings clears the local data store and scrolls the diary back to the top
     * before the login screen is shown. The next login therefore starts from a clean, top-scrolled
     * diary.
     */
    private val settingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == RESULT_OK) {
            dataStore!!.clear()
            diaryFragment.scrollToTop()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, loginFragment).commit()
        }
    }
    /**
     * The result extra is looked up under the key stored as "userIdAndCurrentDay", which the diary
     * data path last saved. For example, if that stored value is "X", the BIA activity must return
     * its map under the extra name "X".
     */
    private val biaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == RESULT_OK) {
            val data: Intent? = res.data
            val dataHashMap = data!!.getSerializableExtra(
                SharedPrefStore(applicationContext).getString("userIdAndCurrentDay")
            ) as HashMap<String, Any>
            dataStore!!.save(dataHashMap)
            diaryFragment.setBiaData(dataHashMap, true)
        }
    }

    private fun showDiaryFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, diaryFragment).commit()
    }
    /**
     * Any node count above zero counts as present. Two nodes store true, while zero nodes store
     * false and routeToScreen then shows the download screen.
     */
    private fun updatePhoneAppState(capabilityInfo: CapabilityInfo) {
        if(capabilityInfo.nodes.size > 0) {
            SharedPrefStore(applicationContext).putBoolean("isExistAppInPhone", true)
        } else {
            SharedPrefStore(applicationContext).putBoolean("isExistAppInPhone", false)
        }
        routeToScreen()
    }

    // Picks the screen from the stored phone app, restriction, pairing and login state.
    private fun routeToScreen() {
        // The checks run in order of precedence: no phone app, then restricted client, then not
        // paired, then not logged in, and only then the diary.
        if (SharedPrefStore(applicationContext).getBoolean("isExistAppInPhone")) {
            if (SharedPrefStore(applicationContext).loadSettings()["isRestrictedClient"] as Boolean) {
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, restrictedFragment).commit()
            }
            else {
                if(SharedPrefStore(applicationContext).getBoolean("isPair")) {
                    if(SharedPrefStore(applicationContext).getBoolean("isLogIn")) {
                        showDiaryFragment()
                    } else {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, loginFragment).commit()
                    }
                } else {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container, pairOnPhoneFragment).commit()
                }
            }
        } else {
            // Clearing the login flag means that when the phone app reappears with isPair still
            // true, routing lands on the login screen instead of the diary.
            SharedPrefStore(applicationContext).putBoolean("isLogIn", false)
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, noAppFragment).commit()
        }
    }

    fun openBiaActivity() {
        Log.i("WEAROS", "Opening BIA activity")
        biaLauncher.launch(Intent(applicationContext, BIAMainActivity::class.java))
    }

    fun openSettingActivity() {
        settingLauncher.launch(Intent(applicationContext, SettingActivity::class.java))
    }


    /**
     * A capability change while resumed takes the same path as the initial query in
     * checkRemotePhoneApp.
     */
    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo){
        updatePhoneAppState(capabilityInfo)
    }

    /**
     * Each changed item is dispatched by exact path match. Deletion events are ignored.
     */
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        dataEvents.forEach {
            if (it.type == DataEvent.TYPE_CHANGED) {
                if (it.dataItem.uri.path!!.compareTo("/sessionKey") == 0) {
                    // The value is stored in the data map under the same string as the path.
                    val session = DataMapItem.fromDataItem(it.dataItem).dataMap.getString("/sessionKey")
                    SharedPrefStore(applicationContext).putString("sessionKey", session!!)
                } else if (it.dataItem.uri.path!!.compareTo("/logInStatus") == 0) {
                    // This restriction check reads the settings that are already stored, not
                    // anything in the incoming login item.
                    if(SharedPrefStore(applicationContext).loadSettings()["isRestrictedClient"] as Boolean) {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, restrictedFragment).commit()
                    } else {
                        // Flags are reinitialised before the screen is chosen from the pushed
                        // login boolean.
                        SharedPrefStore(applicationContext).initFlags()
                        val isLoggedIn = DataMapItem.fromDataItem(it.dataItem).dataMap.getBoolean("/logInStatus")
                        if (isLoggedIn) {
                            showDiaryFragment()
                        } else {
                            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, loginFragment).commit()
                        }
                    }
                } else if (it.dataItem.uri.path!!.compareTo("/diaryData") == 0) {
                    // The diary payload is decoded into a settings map and stored whole. Its
                    // userIdAndCurrentDay value is then copied to its own preference, which
                    // biaLauncher later uses as the extra name.
                    val byteArray = DataMapItem.fromDataItem(it.dataItem).dataMap.getByteArray("/diaryData")
                    val settings = DiaryCodec.decoder.decode(byteArray!!)
                    SharedPrefStore(applicationContext).saveSettings(settings)
                    val dateAndTime = settings["userIdAndCurrentDay"] as String
                    Log.d("onDataChanged", "user ID And Current Day $dateAndTime")
                    val currentDay = settings["userIdAndCurrentDay"] as String
                    SharedPrefStore(applicationContext).putString("userIdAndCurrentDay", currentDay)

                    // This decision uses the freshly decoded settings rather than the stored ones.
                    if (settings["isRestrictedClient"] as Boolean) {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, restrictedFragment).commit()
                    }
                    else {
                        // Receiving diary data implies the phone app exists, is paired and is
                        // logged in. Setting all three flags makes a later routeToScreen land on
                        // the diary too.
                        if(!SharedPrefStore(applicationContext).getBoolean("isExistAppInPhone")) {
                            SharedPrefStore(applicationContext).putBoolean("isExistAppInPhone", true)
                        }
                        if(!SharedPrefStore(applicationContext).getBoolean("isPair")) {
                            SharedPrefStore(applicationContext).putBoolean("isPair", true)
                        }
                        if(!SharedPrefStore(applicationContext).getBoolean("isLogIn")) {
                            SharedPrefStore(applicationContext).putBoolean("isLogIn", true)
                        }
                        showDiaryFragment()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        dataStore = DataStore(applicationContext)
        // The splash screen stays until the capability query in onResume routes elsewhere.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, splashFragment).commit()
        // If the health service cannot be created or connected, the failure is only logged. The
        // app then runs without recording BIA support.
        try {
            healthService = HealthTrackingService(connectionListener, applicationContext)
            healthService!!.connectService()
        } catch (e: Exception) {
            Log.d("WEAROS", "Samsung health package not installed: $e")
        }
    }

    override fun onDestroy() {
        healthService?.disconnectService()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Listener removal mirrors onResume, and the capability name must match the one used when
        // adding.
        Wearable.getDataClient(this).removeListener(this)
        Wearable.getCapabilityClient(this).removeListener(this, "verify_remote_phone_app")
    }

    override fun onResume() {
        super.onResume()
        Wearable.getDataClient(this).addListener(this)
        Wearable.getCapabilityClient(this).addListener(this, "verify_remote_phone_app")
        // The listener is registered before the query runs, and the query result moves the screen
        // off the splash.
        checkRemotePhoneApp()
    }
}
