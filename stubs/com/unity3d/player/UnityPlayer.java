// Stand-in for Unity's UnityPlayer: Unity is not rebuilt here. It holds the current activity and
// keeps every message sent to Unity for the host to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to Unity, oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Unity calls the named object's method; this stub only prints and records the text.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
        messages.add(message);
    }
}
