/*
 * Stand-in for the Unity engine's UnityPlayer (not served anywhere). It renders nothing: it is a
 * plain FrameLayout that records the activity it was made for, and UnitySendMessage only writes
 * the call to the log (tag "Unity") and to stdout, where a run can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", line);
        System.out.println("UnitySendMessage: " + line);
    }
}
