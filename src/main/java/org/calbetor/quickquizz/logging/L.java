/*
 * Static helpers that write a message to Logcat with tag QuickQuizz or show it as a short or long
 * Toast.
 */
package org.calbetor.quickquizz.logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Clase para realizar logs
 */
public class L {
	public static void m(String message) {
		// Prefixing "" turns a null message into the text "null".
		Log.d("QuickQuizz", "" + message);
	}

	public static void t(Context context, String message) {
		Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
	}

	public static void T(Context context, String message) {
		Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
	}
}
