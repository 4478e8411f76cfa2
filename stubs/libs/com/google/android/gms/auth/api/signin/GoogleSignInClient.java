// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth),
// written here for Koneksiku; it is not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** A plain Intent with action "com.google.android.gms.auth.GOOGLE_SIGN_IN". */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
