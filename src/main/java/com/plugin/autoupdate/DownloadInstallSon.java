/*
 * Subclasses DownloadInstallUtils so that its failure hook tells the Unity listener the update was
 * cancelled, sending UpdateError with code 8.
 */
package com.plugin.autoupdate;

import com.miriria.utils.publicInterface.DownloadInstallUtils;
import com.plugin.unitymsg.PluginUnityMsg;

public class DownloadInstallSon extends DownloadInstallUtils {


    @Override
    public void sendMessageFail() {
        PluginUnityMsg.SendUnityMessage(AutoUpdate.LISTENER_OBJ_NAME, AutoUpdate.LISTENER_MSG_UPDATE_ERROR,
                AutoUpdate.ERROR_CANCEL_UPDATE);
    }
}
