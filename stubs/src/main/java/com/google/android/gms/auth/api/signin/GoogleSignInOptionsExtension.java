// Stand-in for Google Play services' GoogleSignInOptionsExtension: extra access asked for at sign-in.
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
