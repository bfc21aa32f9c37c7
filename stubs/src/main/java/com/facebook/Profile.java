// Stand-in for the Facebook SDK's Profile: the logged-in Facebook user, if any.
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile;

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
