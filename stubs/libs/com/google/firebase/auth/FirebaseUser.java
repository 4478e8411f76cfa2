// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), written here for
// Koneksiku; it is not the real library. It holds the ID token it signed in with; the app calls
// none of its members.
package com.google.firebase.auth;

public class FirebaseUser {
    final String idToken;

    FirebaseUser(String idToken) {
        this.idToken = idToken;
    }
}
