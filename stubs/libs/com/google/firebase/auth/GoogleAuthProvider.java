// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth), written here for
// Koneksiku; it is not the real library.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** Only the ID token matters to FirebaseAuth.signInWithCredential; accessToken is ignored. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
