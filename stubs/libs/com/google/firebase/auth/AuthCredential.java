// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), written here for
// Koneksiku; it is not the real library. It holds the Google ID token (may be null).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
