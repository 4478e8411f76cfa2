// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), written here for Koneksiku;
// it is not the real library. The app only uses it as a type.
package com.google.firebase.auth;

public interface AuthResult {
}
