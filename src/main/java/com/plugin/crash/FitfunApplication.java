/*
 * Application subclass whose initAll runs the plugin setup in a fixed order: device config,
 * language detection, public config, the crash handler with the logcat-capture service, crash
 * reporting, then the xUtils framework. onCreate and attachBaseContext only delegate to the
 * superclass and log, so this setup happens only when initAll is called. The context passed to
 * initAll is stored in the static sApplication, and each later step reads it from there.
 */
package com.plugin.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miriria.utils.Logcat;
import com.plugin.config.PluginConfig;
import com.plugin.config.PublicConfig;
import com.plugin.language.DynamicSetLanguage;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;

import org.xutils.x;

/***
 * 需在AndroidManifest.xml的Application标签中通过 android:name 属性配置
 * com.plugin.crash.FitfunApplication
 * ***/
public class FitfunApplication extends Application {

	/**
	 * Stays null until initAll runs.
	 */
	public static Context sApplication = null;

	/***
	 * Multidex 模式下 attachBaseContext() 在 onCreate 之前被执行 应当确保配置相关逻辑
	 ***/
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		Logcat.showDebug("FitfunApplication attachBaseContext");
		super.attachBaseContext(base);
	}

	private class dynamicCallback implements DynamicSetLanguage.dynamicCallback {

		@Override
		public void onCallback(Context context, int type) {
			// 多语言配置结束, 0 表示初始化成功
			if (type == 0) {
				Logcat.showInfo("初始化获取语言返回成功");
			}
		}
	}

	public void initAll(Context context) {
		// Must be stored first, because every following step reads sApplication rather than the
		// parameter.
		sApplication = context;
		// 是否显示LOG
		Logcat.Debug = true;
		// 1. 初始化设备代码文件
		PluginConfig.init(sApplication);

		// 2. 初始化多语言 判断系统语言
		DynamicSetLanguage.dynamicSet(sApplication, new dynamicCallback());

		// 3. 初始化环境
		Logcat.showInfo("FitfunApplication PUBLIC_MAP_PATH");

		PublicConfig.init(sApplication, "fitfun_plugin_config_public.xml",
				2);

		// 4. 初始化日志文件
		FitfunCrashHandler.getInstance().init(sApplication);
		// The service writes into the same external "Logcat" directory that the crash handler
		// uses.
		sApplication.startService(new Intent(sApplication, FitfunLogcatService.class));

		// 5. 初始化其他模块
		initBugly();

		// Passes this Application object, not the stored context.
		x.Ext.init(this);

		Logcat.showInfo("FitfunApplication 完成");

	}

	private void initBugly() {
		/***
		 * 初始化Bugly
		 */
		/* 设置是否为上报进程 */
		Context context = sApplication;
		String packageName = context.getPackageName();
		// The process name decides whether this process uploads reports: uploads happen only when
		// the name equals the package name (the main process) or when the name is unknown.
		String processName = getProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(
				context);
		// A null name counts as an upload process, so a failed /proc read still reports.
		strategy.setUploadProcess(processName == null
				|| processName.equals(packageName));

		// Falls back to the placeholder ID when the config has no "BugLyAppID" entry.
		CrashReport.initCrashReport(sApplication,
				PluginConfig.getConfig("BugLyAppID", "YOUR_BUGLY_APP_ID"), false, strategy);
	}

	public static String getProcessName(int pid) {
		try (BufferedReader reader = new BufferedReader(new FileReader(
				"/proc/" + pid + "/cmdline"))) {
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				// trim() also removes the trailing NUL padding of cmdline, because it strips every
				// character at or below a space.
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Any failure, such as an unreadable /proc entry, yields null.
		return null;
	}
}
