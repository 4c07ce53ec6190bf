/*
 * Broadcast receiver whose onReceive has an empty body, so every intent it receives is ignored.
 */
package com.plugin.systemtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
