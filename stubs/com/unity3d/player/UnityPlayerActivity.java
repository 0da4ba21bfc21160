/*
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): the game's launcher activity.
 * As Unity's, it makes itself UnityPlayer.currentActivity when created, and keeps the newest intent it is sent
 * (onNewIntent) as its intent, where the game's scripts read the extras of a relaunch.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
