package app.setup.fragments

import androidx.fragment.app.Fragment
import com.fenrovo.fenrovo.R

/** Asks to log in on the phone; the diary follows when the phone sends the login. */
class LogInFragment : Fragment(R.layout.fragment_log_in)
