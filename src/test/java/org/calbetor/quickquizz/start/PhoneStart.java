/*
 * Starts the phone app's SplashActivity under Robolectric with native graphics on a 360x640dp
 * xhdpi screen and QuizBackend running. StartScreen then prints the activity's texts and saves
 * phone-start.png.
 */
package org.calbetor.quickquizz.start;

import org.calbetor.quickquizz.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quizbackend.QuizBackend;

/** Start of the phone app (README): SplashActivity with the backend stand-in up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        QuizBackend backend = QuizBackend.start();
        try {
            StartScreen.show(Robolectric.setupActivity(SplashActivity.class), "phone-start.png");
        } finally {
            backend.stop();
        }
    }
}
