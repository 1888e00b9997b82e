// Stand-in for android.support.wearable.activity.ConfirmationActivity (Android Wear support UI
// library, not served by any registry here): shows EXTRA_MESSAGE for a moment, then finishes.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {

    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;

    /** How long the message stays on screen, in milliseconds. */
    private static final long DURACION_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMensaje = new TextView(this);
        tvMensaje.setGravity(Gravity.CENTER);
        String mensaje = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, 0) == SUCCESS_ANIMATION) {
            mensaje = mensaje == null ? "\u2713" : "\u2713\n" + mensaje;
        }
        tvMensaje.setText(mensaje);
        setContentView(tvMensaje);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DURACION_MS);
    }
}
