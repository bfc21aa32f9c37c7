/*
 * Shows a measurement's progress, a fraction from 0 to 1, as a percent on a bar and a label. A
 * value set before the view exists is kept, and onViewCreated draws it once the layout is there.
 */
package n3

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** The running BIA measurement, its progress from 0 to 1. */
class ProgressFragment : Fragment(R.layout.fragment_bia_progress) {
    private var progress = 0f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showProgress()
    }

    fun updateProgress(progress: Float) {
        this.progress = progress
        showProgress()
    }

    private fun showProgress() {
        val view = view ?: return
        // Truncates rather than rounds: 0.5 gives 50, 0.999 gives 99.
        val percent = (progress * 100).toInt()
        view.findViewById<ProgressBar>(R.id.bia_progress_bar)!!.progress = percent
        view.findViewById<TextView>(R.id.bia_progress_text)!!.text = getString(R.string.bia_progress_text, percent)
    }
}
