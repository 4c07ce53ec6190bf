/*
 * Subclasses the Unity player activity without adding behaviour, giving game activities a common
 * parent.
 */
package com.game.player;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivityParent extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
