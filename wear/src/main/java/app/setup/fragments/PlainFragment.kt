package app.setup.fragments

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** Shown instead of the diary to a restricted client. */
class PlainFragment : Fragment(R.layout.fragment_plain)
