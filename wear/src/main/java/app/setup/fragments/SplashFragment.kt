package app.setup.fragments

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** The splash, shown until the phone app check routes to a screen. */
class SplashFragment : Fragment(R.layout.fragment_splash)
