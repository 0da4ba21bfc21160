/*
 * Stand-in for the cocos2d-x engine's Java activity (the engine is not rebuilt here).
 * As in the engine, the activity keeps itself as the static context when it is created;
 * a run or a test that starts it (e.g. Robolectric.buildActivity(Cocos2dxActivity.class).create()) sets it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
