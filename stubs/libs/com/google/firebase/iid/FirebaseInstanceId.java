// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid <= 20), written here for
// Koneksiku; it is not the real library. The token is a random UUID made once per instance (one
// instance per process) and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
