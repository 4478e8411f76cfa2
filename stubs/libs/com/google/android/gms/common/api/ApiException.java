// Stand-in for com.google.android.gms.common.api.ApiException (play-services-base), written here
// for Koneksiku; it is not the real library. The real class is built from a Status; this one
// from a message.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
