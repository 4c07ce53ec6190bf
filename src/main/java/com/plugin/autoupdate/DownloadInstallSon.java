package com.plugin.autoupdate;

import com.miriria.utils.publicInterface.DownloadInstallUtils;
import com.plugin.unitymsg.PluginUnityMsg;

public class DownloadInstallSon extends DownloadInstallUtils {


    @Override
    public void sendMessageFail() {
        PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError",
                "8");
    }
}
