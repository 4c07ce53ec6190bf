/*
 * Application shell that, in attachBaseContext, creates com.plugin.crash.FitfunMyApplication by
 * reflection and forwards the base context to it, then later forwards onCreate. Afterwards it
 * loads secondary dex files itself below Lollipop, unless the multidex manager reports a quick
 * start. Before loading, it can show a loading activity and wait up to ten seconds. Failures in
 * the reflective steps are only printed, so the inner application is simply absent.
 */
package com.plugin.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.game.player.MultidexLoadResActivity;
import com.miriria.utils.Logcat;
import com.miriria.utils.ReflectHelper;

import java.lang.reflect.Method;

public class FitfunMultidexApplication extends Application {

	public static Context sContext = null;
	/** apk中dex2文件对应的sha1字符串 */
	public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

	/**
	 * Set in attachBaseContext; if reflection failed these stay null, and the catch in
	 * invokeOnCreate absorbs the resulting exception.
	 */
	private Class<?> classApplication;
	private Object objectApplication;
	private FitfunMultidexManager mMultidexData;

	@Override
	public void onCreate() {
		super.onCreate();
		Logcat.showDebug("FitfunMultidexApplication onCreate");
		invokeOnCreate();
	}

	private void invokeOnCreate() {
		try {
			Method onCreateMethod = classApplication
					.getMethod("onCreate");
			onCreateMethod.invoke(objectApplication);
			Logcat.showDebug("reflectPrivateMethod onCreate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Logcat.Debug = true;
		sContext = this;
		// 撤销对反射的免疫
		ReflectHelper.unseal(sContext);

		mMultidexData = FitfunMultidexManager.getInstance();

		// 通过反射创建真正的Application并调用其attachBaseContext
		try {
			Logcat.showDebug("reflectPrivateMethod attachBaseContext start");
			classApplication = Class
					.forName("com.plugin.crash.FitfunMyApplication");
			// Requires a public no-argument constructor.
			objectApplication = classApplication.newInstance();
			Method attachMethod = classApplication
					.getDeclaredMethod("attachBaseContext",Context.class);
				attachMethod.invoke(objectApplication, base);
				Logcat.showDebug("reflectPrivateMethod attachBaseContext end");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logcat.showDebug("loadDex App attachBaseContext ");
		if (!mMultidexData.quickStart(this)) {
			// Lollipop and later load multiple dex files natively, so MultiDex.install runs only
			// below API 21.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (mMultidexData.needWait(this)) {
					waitForDexopt(this);
				}
				MultiDex.install(this);
			}
		}
	}

	public void waitForDexopt(Context base) {
		Intent intent = new Intent();
		intent.setClass(base, MultidexLoadResActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		base.startActivity(intent);
		long startWait = System.currentTimeMillis();
		long waitTime = 10 * 1000;
		// Polls every 200 ms and gives up after 10,000 ms (about 50 checks), then installs anyway;
		// interruptions are swallowed and polling continues.
		while (mMultidexData.needWait(base)) {
			try {
				long nowWait = System.currentTimeMillis() - startWait;
				Logcat.showDebug("loadDex wait ms :" + nowWait);
				if (nowWait >= waitTime) {
					return;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
