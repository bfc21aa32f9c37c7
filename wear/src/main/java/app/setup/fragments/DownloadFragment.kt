package app.setup.fragments

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** Shown while the phone app is not installed. */
class DownloadFragment : Fragment(R.layout.fragment_download)
