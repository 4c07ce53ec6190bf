/*
 * Stand-in for the Unity engine's player activity (the engine can't be had here): it sets
 * UnityPlayer.currentActivity and shows a plain view where the game would render.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView view = new TextView(this);
        view.setText("Unity game");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(20, 60, 40));
        view.setGravity(Gravity.CENTER);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }
}
