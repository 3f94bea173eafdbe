// Stand-in for the Unity engine's player class, which is not rebuilt here: it only holds the
// activity that the player runs in, read by FNContext through reflection.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
