// Stand-in for android.support.wearable.activity.WearableActivity (Android Wear support UI library,
// not served by any registry here): an Activity with the ambient-mode members the watch code calls.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * This host has no ambient (always-on, low power) mode: setAmbientEnabled has nothing to switch on,
 * isAmbient is always false and nothing calls the three hooks, which subclasses may override.
 */
public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }

    public boolean isAmbient() {
        return false;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
