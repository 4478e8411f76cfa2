// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), written
// here for Koneksiku; it is not the real library.
//
// The sign-in activity's RESULT intent carries the chosen account as String extras under these
// keys (tests put them there):
//   "email"        -> getEmail()        (required: without it sign-in fails)
//   "displayName"  -> getDisplayName()
//   "givenName"    -> getGivenName()
//   "familyName"   -> getFamilyName()
//   "id"           -> getId()
//   "photoUrl"     -> getPhotoUrl()     (parsed with Uri.parse; null when the extra is absent)
//   "idToken"      -> getIdToken()
// A null intent, or one without "email", gives a failed task whose getResult(ApiException.class)
// throws ApiException.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new Task<>(null, new ApiException("Google sign-in gave no account"));
        }
        String photo = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra("idToken"),
                data.getStringExtra("displayName"),
                data.getStringExtra("givenName"),
                data.getStringExtra("familyName"),
                email,
                data.getStringExtra("id"),
                photo == null ? null : Uri.parse(photo));
        return new Task<>(account, null);
    }
}
