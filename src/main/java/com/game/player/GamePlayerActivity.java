/*
 * Hosts the Unity game screen and forwards each lifecycle, result, intent and permission event to
 * the Fitfun SDK and shared helpers. onCreate registers the activity with ActivityUtils and
 * initialises the SDK, and onDestroy detaches it again, so the two must stay paired. The screen is
 * kept on for as long as the activity lives.
 */
package com.game.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.miriria.utils.Logcat;
import com.miriria.utils.publicInterface.DownloadInstallUtils;
import com.quamevex.utils.EventDispatcher;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.ActivityUtils;
import com.plugin.permission.PermissionManager;

public class GamePlayerActivity extends CustomUnityPlayerActivityParent
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logcat.showDebug("GamePlayerActivity onCreate");
		ActivityUtils.getInstance().attach(this);
		Logcat.showInfo("成功跳转 showGameActivity");
        FitfunSDK.initial(this,savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sets result code 9998, the value GamePlayerProxyActivity's onActivityResult checks
        // before recycling its splash bitmap and finishing.
        setResult(FitfunSDK.RESULT_CODE);
	}

	@Override
	protected void onDestroy()
	{
		// Clears the flag set in onCreate, then detaches before super so the helper drops its
		// reference before the activity is torn down.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityUtils.getInstance().detach(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		Logcat.showDebug("GamePlayerActivity onResume");
		// The SDK hears about resume and pause before super runs, while start, stop, restart and
		// state saving reach it after super.
		FitfunSDK.onResume();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		Logcat.showDebug("GamePlayerActivity onPause");
		FitfunSDK.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FitfunSDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// After the SDK and super, the same result is fanned out to EventDispatcher and
		// DownloadInstallUtils, so each helper sees every request code.
		EventDispatcher.getInstance().dispatherMsg(
				this, requestCode, resultCode, data);
		DownloadInstallUtils.getInstance().setActivityResult(
				this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		FitfunSDK.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Logcat.showDebug("GamePlayerActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		FitfunSDK.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart()
	{
		Logcat.showDebug("GamePlayerActivity onRestart");
		super.onRestart();
		FitfunSDK.onRestart();
	}

	@Override
	protected void onStart()
	{
		Logcat.showDebug("GamePlayerActivity onStart");
		super.onStart();
		FitfunSDK.onStart();
	}

	@Override
	protected void onStop()
	{
		Logcat.showDebug("GamePlayerActivity onStop");
		super.onStop();
		FitfunSDK.onStop();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the shared PermissionManager singleton.
        PermissionManager.getInstance().setRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FitfunSDK.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logcat.showDebug("GamePlayerActivity onBackPressed");
		FitfunSDK.onBackPressed();
	}
}
