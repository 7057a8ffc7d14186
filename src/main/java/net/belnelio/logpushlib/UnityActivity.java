package net.belnelio.logpushlib;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Base activity of the game; it makes itself Unity's current activity, which the plug-in's
 * managers read.
 */
public class UnityActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
