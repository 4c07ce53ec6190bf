/*
 * Forwards a string argument to a method on a named Unity GameObject through
 * UnityPlayer.UnitySendMessage.
 */
package com.plugin.unitymsg;

import com.unity3d.player.UnityPlayer;

public class PluginUnityMsg {

    public static void SendUnityMessage(String object, String method, String param) {
        UnityPlayer.UnitySendMessage(object, method, param);
    }
}
