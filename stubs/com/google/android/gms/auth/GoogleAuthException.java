// Stand-in for Google Play services (absent host): a sign-in failure that retrying will not fix
// (e.g. the account is not on the device).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
