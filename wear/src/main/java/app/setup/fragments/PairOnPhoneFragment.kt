/*
 * Shows a pair button that writes a data item at /requestPair to the Wearable data layer for the
 * phone app to pick up.
 */
package app.setup.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/** Asks the phone app to pair with this watch (/requestPair). */
class PairOnPhoneFragment : Fragment(R.layout.fragment_pair_on_phone) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.pair_button)!!.setOnClickListener {
            val request = PutDataMapRequest.create("/requestPair")
            // The current time makes each tap's data differ from the last, so a repeated tap still
            // changes the item and reaches the phone.
            request.dataMap.putLong("systemTime", System.currentTimeMillis())
            request.dataMap.putBoolean("/requestPair", true)
            Wearable.getDataClient(requireContext()).putDataItem(request.asPutDataRequest())
        }
    }
}
