/*
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here).
 * It only holds the current Activity and records what the game's scripts would receive:
 * each UnitySendMessage is printed on one line and kept in MESSAGES for a run or a test to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent to Unity, as "object|method|message". */
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "|" + method + "|" + message;
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
