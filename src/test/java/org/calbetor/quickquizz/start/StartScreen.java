/*
 * Lets an activity settle, prints the texts its window shows by walking the view tree depth first,
 * and renders the decor view into a PNG file.
 */
package org.calbetor.quickquizz.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start helper (not a test): runs the main looper for a while, then prints the texts the first
 * screen shows and saves it as a PNG under target/.
 */
final class StartScreen {

    private StartScreen() {
    }

    static void show(Activity activity, String png) throws Exception {
        // One hundred idles of the main looper with 20 ms sleeps, about two seconds, let posted
        // and delayed work run before the screen is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(root);
        // Measured at its current size with EXACTLY; Bitmap.createBitmap rejects a zero width or
        // height, so the window must already be laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream fails if target does not exist
        // there.
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint. A hint is shown in brackets, and a view with neither prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // A list prints only its adapter's row count, since its attached children are just the
        // rows on screen.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((RecyclerView) view).getAdapter().getItemCount() + " rows");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
