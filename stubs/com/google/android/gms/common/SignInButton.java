// Stand-in for Google Play services (absent host): the Google sign-in button, here a plain Button
// that shows its word. Inflated from XML through the (Context, AttributeSet) constructor.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
