package app.setup.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.MainActivity
import com.fenrovo.fenrovo.R
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import preferences.SharedPrefStore

/**
 * The diary on the watch: the day's diary and nutrient summary the phone sent, the day's BIA
 * result, and buttons to measure BIA, see the trend on the phone and open the settings. It shows
 * new data as the phone's updates are stored.
 */
class MainFragment : Fragment(R.layout.fragment_main) {
    private var biaData: HashMap<String, Any>? = null
    /** The userIdAndCurrentDay whose stored result [biaData] is. */
    private var biaKey: String? = null
    private var isNewBiaData = false
    private val updateListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "updatedAt" || key == "nutrients" || key == "isShowNutrientSummary") showDiary()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.measure_bia_button)!!.setOnClickListener {
            (requireActivity() as MainActivity).openBiaActivity()
        }
        view.findViewById<Button>(R.id.settings_button)!!.setOnClickListener {
            (requireActivity() as MainActivity).openSettingActivity()
        }
        view.findViewById<Button>(R.id.see_trend_button)!!.setOnClickListener {
            val request = PutDataMapRequest.create("/seeTrend")
            request.dataMap.putLong("systemTime", System.currentTimeMillis())
            request.dataMap.putBoolean("/seeTrend", true)
            Wearable.getDataClient(requireContext()).putDataItem(request.asPutDataRequest())
        }
        showDiary()
    }

    override fun onResume() {
        super.onResume()
        SharedPrefStore(requireContext()).preferences.registerOnSharedPreferenceChangeListener(updateListener)
        showDiary()
    }

    override fun onPause() {
        super.onPause()
        SharedPrefStore(requireContext()).preferences.unregisterOnSharedPreferenceChangeListener(updateListener)
    }

    fun scrollToTop() {
        view?.findViewById<ScrollView>(R.id.main_scroll)?.scrollTo(0, 0)
    }

    /** Shows a BIA result; a new one (just measured) can be looked at as a trend on the phone. */
    fun setBiaData(data: HashMap<String, Any>, isNew: Boolean) {
        biaData = data
        isNewBiaData = isNew
        showBiaData()
    }

    private fun showDiary() {
        val view = view ?: return
        val store = SharedPrefStore(requireContext())
        val diary = store.loadSettings().filterKeys { it != "userIdAndCurrentDay" && it != "isRestrictedClient" }
        view.findViewById<TextView>(R.id.diary_text)!!.text = lines(diary)
        val nutrientText = view.findViewById<TextView>(R.id.nutrient_text)!!
        nutrientText.visibility = if (store.getBoolean("isShowNutrientSummary")) View.VISIBLE else View.GONE
        nutrientText.text = getString(R.string.nutrients_title) + "\n" + lines(store.loadNutrients())
        view.findViewById<Button>(R.id.measure_bia_button)!!.visibility =
            if (store.getBoolean("isAvailableMeasureBIA")) View.VISIBLE else View.GONE
        // another user or day shows its own stored result, or none
        val key = store.getString("userIdAndCurrentDay")
        if (key != biaKey) {
            biaKey = key
            biaData = store.loadResults(key)
            isNewBiaData = false
        }
        showBiaData()
    }

    private fun showBiaData() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.bia_text)!!.text = biaData?.let { lines(it) } ?: ""
        view.findViewById<Button>(R.id.see_trend_button)!!.visibility =
            if (biaData != null && isNewBiaData) View.VISIBLE else View.GONE
    }

    private fun lines(map: Map<String, Any>): String =
        map.toSortedMap().entries.joinToString("\n") { "${it.key}: ${it.value}" }
}
