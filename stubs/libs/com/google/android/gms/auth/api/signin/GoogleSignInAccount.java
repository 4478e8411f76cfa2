// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth),
// written here for Koneksiku; it is not the real library. GoogleSignIn fills it from the sign-in
// result intent's extras.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String idToken;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String email;
    private final String id;
    private final Uri photoUrl;

    GoogleSignInAccount(String idToken, String displayName, String givenName, String familyName,
            String email, String id, Uri photoUrl) {
        this.idToken = idToken;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.id = id;
        this.photoUrl = photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    /** Null when the result intent had no "photoUrl" extra. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
