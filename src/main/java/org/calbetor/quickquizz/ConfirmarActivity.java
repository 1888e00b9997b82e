package org.calbetor.quickquizz;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;

import java.util.ArrayList;

import org.calbetor.quickquizz.logging.L;

/**
 * Shows a cancellable countdown. If it runs out, this returns RESULT_OK with the "respuestas" and
 * "grupoId" extras it was started with. A tap while it runs returns RESULT_CANCELED.
 */
public class ConfirmarActivity extends WearableActivity implements DelayedConfirmationView.DelayedConfirmationListener {
    /**
     * Countdown length in milliseconds: 5000 gives the user five seconds to cancel.
     */
    private static final long CONFIRMATION_TIME = 5000;

    /**
     * True while the countdown runs. Both callbacks check it, so a result is set and the activity
     * finished only once.
     */
    private boolean mRunning;
    private DelayedConfirmationView mDelayedView;
    private ArrayList<String> respuestasId;
    private String grupoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar);
        // Dejamos la app activa en el reloj.
        setAmbientEnabled();
        L.m(String.valueOf(getIntent().getExtras()));
        // Extras are copied only when there is a bundle with entries. Otherwise both fields stay
        // null and are returned as null extras.
        if (this.getIntent().getExtras() != null && !this.getIntent().getExtras().isEmpty()){
            respuestasId = this.getIntent().getStringArrayListExtra("respuestas");
            grupoId = this.getIntent().getStringExtra("grupoId");
        }
        mDelayedView = (DelayedConfirmationView) findViewById(R.id.delayed_confirm);
        onStartTimer();
    }

    // Start the timer.
    private void onStartTimer() {
        mRunning = true;
        mDelayedView.setListener(this);
        mDelayedView.setTotalTimeMs(CONFIRMATION_TIME);
        mDelayedView.start();
    }

    // Si se finaliza sin cancelarla ejecutamos este método.
    @Override
    public void onTimerFinished(View v) {
        // En este convierto el reloj en la posición predeterminada.
        v.setPressed(false);
        // Esto es para prevenir que se llame más de una vez.
        if (mRunning) {
            // Cleared before the confirmation screen starts, so a repeated finish callback takes
            // the else branch.
            mRunning = false;
            // Colocamos un nuevo widget de confirmación en el wear.
            Intent intent = new Intent(this, ConfirmationActivity.class);
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,getString(R.string.msg_sent));
            startActivity(intent);
            Intent intentResult = new Intent();
            intentResult.putExtra("respuestas", this.respuestasId);
            intentResult.putExtra("grupoId", this.grupoId);
            setResult(RESULT_OK, intentResult);
            finish();
        } else {
            // Reseteamos el timer al valor máximo.
            mDelayedView.setTotalTimeMs(CONFIRMATION_TIME);
        }
    }

    @Override
    public void onTimerSelected(View v) {
        if (mRunning) {
            L.m("Ha cancelado el usuario");
            mRunning = false;
            // Zero time and no listener, so the view stops calling back into this finishing
            // activity.
            mDelayedView.setTotalTimeMs(0);
            mDelayedView.setListener(null);
            mDelayedView.reset();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // A tap after the countdown has stopped restarts it.
            v.setPressed(true);
            mRunning = true;
            mDelayedView.start();
        }
    }
}
