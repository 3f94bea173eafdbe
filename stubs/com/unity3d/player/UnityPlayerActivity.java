// Stand-in for the Unity engine's player activity, which is not rebuilt here: it only makes itself
// UnityPlayer.currentActivity when created, as the engine's player does. No engine runs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set, unlike Unity's activity.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
