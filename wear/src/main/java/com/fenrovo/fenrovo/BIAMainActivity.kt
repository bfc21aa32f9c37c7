/*
 * Runs one body composition (BIA) measurement on the watch and returns its results to the calling
 * activity. Once BODY_SENSORS is granted, initTracking connects the health tracking service. It
 * builds a tracker user profile from stored preferences and registers trackerEventListener on the
 * BIA tracker, which connectionListener also does after a successful connection; the listening
 * flag guards both registrations. Each status in the incoming data points picks the start,
 * progress or retry fragment for the container. When progress reaches 1 the listener is removed
 * and returnResultAndFinish saves the results, sets them as the activity result and finishes.
 * onDestroy undoes the registration and disconnects the service.
 */
package com.fenrovo.fenrovo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.samsung.android.service.health.tracking.ConnectionListener
import com.samsung.android.service.health.tracking.HealthTracker
import com.samsung.android.service.health.tracking.HealthTrackerCapability
import com.samsung.android.service.health.tracking.HealthTrackerException
import com.samsung.android.service.health.tracking.HealthTrackingService
import com.samsung.android.service.health.tracking.data.DataPoint
import com.samsung.android.service.health.tracking.data.HealthTrackerType
import com.samsung.android.service.health.tracking.data.TrackerUserProfile
import com.samsung.android.service.health.tracking.data.ValueKey
import n3.ProgressFragment
import n3.RetryFragment
import n3.StartFragment
import preferences.SharedPrefStore

class BIAMainActivity : FragmentActivity() {

    // Initialize variables
    private val logTag = BIAMainActivity::class.java.name
    /**
     * Created in initTracking and only disconnected in onDestroy; connectionListener reads it to
     * obtain the tracker.
     */
    private var healthTrackingService: HealthTrackingService? = null
    /**
     * Assigned by initTracking and again by onConnectionSuccess, so the later assignment replaces
     * the earlier tracker.
     */
    private var healthTracker: HealthTracker? = null
    /**
     * True only while trackerEventListener is registered; it is set inside the posted runnables,
     * and cleared on completion, on error and in onDestroy.
     */
    private var listening: Boolean = false

    /**
     * Holds the most recent non-empty list from onDataReceived; returnResultAndFinish reads
     * results from it.
     */
    private var dataPoints: List<DataPoint>? = null

    private val requiredPermissions =
        arrayOf(
            Manifest.permission.BODY_SENSORS
        )
    /**
     * Must match the code passed to requestPermissions in onCreate, or onRequestPermissionsResult
     * ignores the answer.
     */
    private val permissionRequestCode = 100
    /**
     * Bound to the looper of the thread that constructs the activity, and the !! throws if that
     * thread has none; removeCallbacksAndMessages(null) later cancels every runnable posted here.
     */
    private val mainHandler = Handler(Looper.myLooper()!!)
    /**
     * The three fragment instances are created once and reused, so each state change swaps one of
     * them into R.id.container.
     */
    private var startFragment: StartFragment = StartFragment()
    private var retryFragment: RetryFragment = RetryFragment()
    private var progressFragment: ProgressFragment = ProgressFragment()

    private fun initTracking() {
        // The layout is set only here, after permission, so R.id.container exists before the
        // fragment transaction at the end of this method.
        setContentView(R.layout.activity_bia_main)

        // Initialize connection service
        try {
            healthTrackingService =
                HealthTrackingService(
                    connectionListener, applicationContext)
            // The outcome of the connection is reported through connectionListener, which also
            // builds the tracker on success.
            healthTrackingService!!.connectService()
            Log.d(logTag, "Samsung health tracking service connected")

            //Build HealthTrackerUserProfile
            // First it checks whether a listening is already set or not
            // if no listening is registered then it registers new listener

            val userProfile = SharedPrefStore(applicationContext).getUserProfile()

            // Any missing profile entry or wrong type makes a cast throw, which the catch below
            // only logs. Gender is 1 only for the exact string "Male", so "male" maps to 0.
            val trackerUserProfile = TrackerUserProfile.Builder().setHeight(userProfile["userHeight"] as Float)
                .setWeight(userProfile["userWeight"] as Float)
                .setGender(if ((userProfile["userSex"] as String) == "Male") 1 else 0)
                .setAge(userProfile["userAge"] as Int).build()

            healthTracker =
                healthTrackingService!!.getHealthTracker(HealthTrackerType.BIA, trackerUserProfile)
            // The listening check keeps a second listener from being registered while one is
            // already active.
            if (healthTracker != null && !listening) {
                // Registration is posted rather than run directly, so onDestroy can cancel it if
                // it has not run yet.
                mainHandler.post {
                    healthTracker!!.setEventListener(trackerEventListener)
                    Log.i(logTag, "Start to connect to BIA tracker")
                    listening = true
                }
            }
        } catch (e: Exception) {
            Log.d(logTag, "Could not connect Samsung health tracking service : $e")
        }
        // The start fragment is shown even when the try block failed, so a connection error leaves
        // the user on the start screen.
        supportFragmentManager.beginTransaction().replace(R.id.container, startFragment).commit()
    }

    // Defines behaviour at each state of listening
    private val trackerEventListener: HealthTracker.TrackerEventListener =
        object : HealthTracker.TrackerEventListener {

            // It fetches the data point defined by value key
            // In this case it fetches the data point associated with bia progress

            override fun onDataReceived(list: List<DataPoint>) {
                Log.d(logTag, "onDataReceived... we got data")

                if (list.isNotEmpty()) {
                    Log.d(logTag, "List Size : ${list.size}")

                    // Kept before the UI runnables run, so completion handling reads whichever
                    // list arrived most recently.
                    dataPoints = list

                    for (dataPoint in list) {
                        // Each data point posts its own UI runnable, so a list of three points
                        // produces three fragment replacements in order.
                        val status = dataPoint.getValue(ValueKey.BiaSet.STATUS)


                        //And it does necessary action basen on state
                        runOnUiThread {

                            // It means bia process is in progress
                            if (status == 0) {
                                // Every progress update re-replaces the container with the same
                                // progressFragment and stores the value under biaProgressValue.
                                Log.d(logTag, "Start bia biaInstructionProcessingFragment")

                                //Start BIA progress fragment
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, progressFragment)
                                    .commit()

                                // Fetch the value of bia process
                                val biaProcessProgress: Float =
                                    dataPoint.getValue(ValueKey.BiaSet.PROGRESS)

                                // Store the bia process progress
                                SharedPrefStore(applicationContext).putFloat(
                                    "biaProgressValue",
                                    biaProcessProgress
                                )
                                Log.d(logTag, "processValue is $biaProcessProgress")
                                Log.d(logTag, "End bia biaInstructionProcessingFragment")

                                //Send the fetched value to bia progress fragment to update its UI
                                progressFragment.updateProgress(biaProcessProgress)

                                // Check the progress of the bia process
                                if (biaProcessProgress == 1f) {
                                    // It means bia process is completed
                                    if (healthTracker != null) {
                                        healthTracker!!.unsetEventListener()
                                    }
                                    // Clears any pending listener registration so tracking cannot
                                    // restart after completion.
                                    mainHandler.removeCallbacksAndMessages(null)
                                    listening = false

                                    // If result fetched then return to the caller with bia result data
                                    if (dataPoints != null)
                                        returnResultAndFinish()
                                }
                            }

                            // There was a problem with the bia process and the user must retry it
                            else if (status == 4) {
                                //Start BIA retry fragment
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, retryFragment)
                                    .commit()
                            } else {
                                //Start BIA start fragment
                                supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, startFragment)
                                    .commit()
                            }
                        }
                    }
                } else {
                    Log.d(logTag, "onDataReceived List is zero")
                }
            }

            override fun onError(trackerError: HealthTracker.TrackerError) {
                Log.d(logTag, " onError called: $trackerError")
                // Only clears the flag: the listener stays set and the fragment shown is
                // unchanged, but a later connection success may register the listener again.
                listening = false
            }

            override fun onFlushCompleted() {
                Log.d(logTag, " onFlushCompleted called")
            }
        }

    /**
     * Builds the result map from dataPoints, which the caller has checked is non-null, then
     * persists it and returns it through the activity result.
     */
    private fun returnResultAndFinish() {
        val results = HashMap<String, Any>()

        // Each point writes the same keys, so for a list of two points the second point's
        // timestamp and values are the ones kept.
        for (dataPoint in dataPoints!!) {
            // Add the timestamp of the data point
            results["BIA_TIME_STAMP"] = dataPoint.timestamp.toDouble()

            // Add body fat ratio
            results["BODY_FAT_RATIO"] = dataPoint.getValue(ValueKey.BiaSet.BODY_FAT_RATIO).toFloat().toDouble()

            // Add body fat mass
            results["BODY_FAT_MASS"] = dataPoint.getValue(ValueKey.BiaSet.BODY_FAT_MASS).toFloat().toDouble()

            // Add total body water
            results["TOTAL_BODY_WATER"] = dataPoint.getValue(ValueKey.BiaSet.TOTAL_BODY_WATER).toFloat().toDouble()

            // Add skeletal muscle ratio
            results["SKELETAL_MUSCLE_RATIO"] = dataPoint.getValue(ValueKey.BiaSet.SKELETAL_MUSCLE_RATIO).toFloat().toDouble()

            // Add skeletal muscle mass
            results["SKELETAL_MUSCLE_MASS"] = dataPoint.getValue(ValueKey.BiaSet.SKELETAL_MUSCLE_MASS).toFloat().toDouble()

            // Add basal metabolic rate
            results["BASAL_METABOLIC_RATE"] = dataPoint.getValue(ValueKey.BiaSet.BASAL_METABOLIC_RATE).toFloat().toDouble()

            // Add fat free ratio
            results["FAT_FREE_RATIO"] = dataPoint.getValue(ValueKey.BiaSet.FAT_FREE_RATIO).toFloat().toDouble()

            // Add fat free mass
            results["FAT_FREE_MASS"] = dataPoint.getValue(ValueKey.BiaSet.FAT_FREE_MASS).toFloat().toDouble()
        }

        // The results are stored under the userIdAndCurrentDay string, and the same string is used
        // as the intent extra name below.
        val prefs = SharedPrefStore(applicationContext)
        prefs.saveResults(
            results,
            SharedPrefStore(applicationContext).getString("userIdAndCurrentDay")
        )

        // Return results
        val intent = Intent()
        intent.putExtra(
            SharedPrefStore(applicationContext).getString("userIdAndCurrentDay"),
            results
        )
        // finish triggers onDestroy, which unsets the listener and disconnects the service.
        setResult(RESULT_OK, intent)
        finish()
    }

    private val connectionListener: ConnectionListener = object : ConnectionListener {
        override fun onConnectionSuccess() {
            Log.d(logTag, "onConnectionSuccess, connection to Samsung Health service is successful")
            try {
                val userProfile = SharedPrefStore(applicationContext).getUserProfile()

                val trackerUserProfile =
                    TrackerUserProfile.Builder()
                        .setHeight(userProfile["userHeight"] as Float)
                        .setWeight(userProfile["userWeight"] as Float)
                        .setGender(if ((userProfile["userSex"] as String) == "Male") 1 else 0)
                        .setAge(userProfile["userAge"] as Int).build()

                // Logs the profile values as the tracker profile reports them after build, for
                // checking what the tracker received.
                Log.d(
                    logTag,
                    "using profile, height: " + trackerUserProfile.height
                            + ", weight: " + trackerUserProfile.weight
                            + ", gender: " + trackerUserProfile.gender
                            + ", age: " + trackerUserProfile.age + " "
                )

                // The service is assigned in initTracking before connectService is called, so it
                // is normally set by the time this callback runs.
                if (healthTrackingService != null) {
                    healthTracker = healthTrackingService!!.getHealthTracker(
                        HealthTrackerType.BIA,
                        trackerUserProfile
                    )

                    if (healthTracker != null && !listening) {
                        mainHandler.post {
                            healthTracker!!.setEventListener(trackerEventListener)
                            Log.i(logTag, "Start to connect to BIA tracker")
                            listening = true
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "onConnectionSuccess, exception: $e")
                // Any failure here, such as a missing profile entry, closes the activity without
                // setting a result.
                finish()
            }
        }

        override fun onConnectionEnded() {
        }

        override fun onConnectionFailed(e: HealthTrackerException) {
            Log.d(logTag, "onConnectionFailed, connection to Samsung Health service is failed: $e")
            // Without a resolution the failure is only logged, and the activity stays on whichever
            // fragment is showing.
            if (e.hasResolution()) {
                e.resolve(this@BIAMainActivity)
            }
        }
    }

   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults)

       Log.d(logTag, "onRequestPermissionsResult requestCode = $requestCode")

       if (requestCode == permissionRequestCode) {
           // An empty grantResults array counts as a denial, and so does any single permission
           // refused; both close the activity.
           if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
               initTracking()
           } else {
               finish()
           }
       }
   }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Test for getting HealthTrackerCapability version
        val healthTrackerCapability = HealthTrackerCapability()
        // The capability version is only logged and plays no part in the flow.
        val healthTrackerCapabilityVersion = healthTrackerCapability.version
        Log.d(logTag, "HealthTrackerCapability version is $healthTrackerCapabilityVersion")

        // Acquire permission for bia tracking
        val helper = PermissionActivity

        // check if permissions are present for currently processing situation
        if (helper.hasPermissions(this, requiredPermissions)) {
            // With the permission already present, tracking starts at once and no request is made.
            Log.d(logTag, "onCreate Permission granted")

            // initialize if permission is already granted
            initTracking()
        } else {
            // Tracking then starts from onRequestPermissionsResult, and only if every requested
            // permission is granted.
            Log.d(logTag, "onCreate Permission not granted")

            // request permissions and initialize activity
            helper.requestPermissions(this, permissionRequestCode, requiredPermissions)
        }
    }

    /**
     * Cleanup runs in this order: unset the listener, cancel pending registrations, reset the
     * flag, then disconnect. This keeps a queued registration from running against a disconnected
     * service.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (healthTracker != null) {
            healthTracker!!.unsetEventListener()
        }
        mainHandler.removeCallbacksAndMessages(null)
        listening = false

        // Stop health tracking service
        if (healthTrackingService != null) {
            healthTrackingService!!.disconnectService()
        }
    }
}
