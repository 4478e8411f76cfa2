// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), written here for
// Koneksiku; it is not the real library. One process-wide instance; no network.
// signInWithCredential succeeds for a credential with a non-empty ID token and then sets the
// current user; otherwise the task fails and the current user is unchanged. signOut() (real API)
// clears the current user; the app does not call it, tests do to start signed out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential == null ? null : credential.idToken;
        if (idToken == null || idToken.isEmpty()) {
            return new Task<>(null, new Exception("The credential has no ID token"));
        }
        currentUser = new FirebaseUser(idToken);
        return new Task<>(new AuthResult() { }, null);
    }

    public void signOut() {
        currentUser = null;
    }
}
