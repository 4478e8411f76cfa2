// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth),
// written here for Koneksiku; it is not the real library. GoogleSignIn fills it from the sign-in
// result intent's extras. Its getters are @Nullable, as the real ones are.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import androidx.annotation.Nullable;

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

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getId() {
        return id;
    }

    /** Null when the result intent had no "photoUrl" extra. */
    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
