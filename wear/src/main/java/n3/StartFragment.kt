package n3

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** How to hold the watch for a BIA measurement, shown until the measurement runs. */
class StartFragment : Fragment(R.layout.fragment_bia_start)
