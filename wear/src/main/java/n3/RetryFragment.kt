package n3

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** A failed BIA measurement; the tracker keeps listening, so the user measures again. */
class RetryFragment : Fragment(R.layout.fragment_bia_retry)
