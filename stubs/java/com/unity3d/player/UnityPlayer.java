/*
 * Stand-in for the Unity engine's UnityPlayer (the engine can't be had here): it keeps the current
 * activity and, instead of handing a message to a game object, prints it as one line
 * "UnitySendMessage <obj> <method> <param>" and keeps it in MESSAGES for tests and the start command.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String param) {
        String line = "UnitySendMessage " + obj + " " + method + " " + param;
        MESSAGES.add(line);
        System.out.println(line);
    }
}
