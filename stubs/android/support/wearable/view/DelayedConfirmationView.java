// Stand-in for android.support.wearable.view.DelayedConfirmationView (Android Wear support UI
// library, not served by any registry here): a countdown on the main looper drawn as a filling
// ring; when it runs out the listener's onTimerFinished is called, a tap calls onTimerSelected.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DelayedConfirmationView extends ImageView {

    /** Redraw interval of the ring while the countdown runs, in milliseconds. */
    private static final long TICK_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paintFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintProgreso = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalo = new RectF();

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    /** uptimeMillis when the countdown started, or -1 when none runs. */
    private long inicio = -1;
    /** Fraction of the ring filled, 0 to 1. */
    private float progreso;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long transcurrido = SystemClock.uptimeMillis() - inicio;
            if (transcurrido >= totalTimeMs) {
                inicio = -1;
                progreso = 1f;
                invalidate();
                if (listener != null) {
                    listener.onTimerFinished(DelayedConfirmationView.this);
                }
            } else {
                progreso = (float) transcurrido / totalTimeMs;
                invalidate();
                handler.postDelayed(this, Math.min(TICK_MS, totalTimeMs - transcurrido));
            }
        }
    };

    public DelayedConfirmationView(Context context) {
        this(context, null);
    }

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paintFondo.setStyle(Paint.Style.STROKE);
        paintFondo.setColor(0xFFBDBDBD);
        paintProgreso.setStyle(Paint.Style.STROKE);
        paintProgreso.setColor(0xFF2196F3);
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    /** Starts the countdown from zero, dropping one already running. */
    public void start() {
        handler.removeCallbacks(tick);
        inicio = SystemClock.uptimeMillis();
        progreso = 0f;
        invalidate();
        handler.postDelayed(tick, Math.min(TICK_MS, totalTimeMs));
    }

    /** Stops the countdown without calling the listener and empties the ring. */
    public void reset() {
        handler.removeCallbacks(tick);
        inicio = -1;
        progreso = 0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onTimerSelected(this);
            return true;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float grosor = Math.max(4f, Math.min(getWidth(), getHeight()) / 16f);
        paintFondo.setStrokeWidth(grosor);
        paintProgreso.setStrokeWidth(grosor);
        float lado = Math.min(getWidth(), getHeight()) - grosor;
        float x = (getWidth() - lado) / 2f;
        float y = (getHeight() - lado) / 2f;
        ovalo.set(x, y, x + lado, y + lado);
        canvas.drawOval(ovalo, paintFondo);
        canvas.drawArc(ovalo, -90f, 360f * progreso, false, paintProgreso);
    }

    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }
}
