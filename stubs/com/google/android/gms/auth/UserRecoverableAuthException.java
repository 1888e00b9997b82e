// Stand-in for Google Play services (absent host): a sign-in failure the user can fix through the
// Intent it carries. The stand-in's GoogleAuthUtil never throws it; callers catch it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
