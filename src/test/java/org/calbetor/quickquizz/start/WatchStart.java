/*
 * Starts the watch app's MainActivity under Robolectric on a 240dp-square hdpi watch screen with
 * QuizBackend running. StartScreen then prints the activity's texts and saves watch-start.png.
 */
package org.calbetor.quickquizz.start;

import org.calbetor.quickquizz.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quizbackend.QuizBackend;

/** Start of the watch app (README): the package root's MainActivity, watch qualifier, backend stand-in up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h240dp-watch-hdpi")
public class WatchStart {

    @Test
    public void start() throws Exception {
        QuizBackend backend = QuizBackend.start();
        try {
            StartScreen.show(Robolectric.setupActivity(MainActivity.class), "watch-start.png");
        } finally {
            backend.stop();
        }
    }
}
