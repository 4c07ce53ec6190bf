/*
 * Crash handler that, once installed by init, replaces the default uncaught-exception handler for
 * all threads. On a crash it collects package and Build fields into a map and writes them, with
 * memory figures and the stack trace, to a timestamped file. It then shows a toast from a pool
 * thread, waits three seconds and exits. Only the first init call takes effect, and the log
 * directory is set only if external-storage write permission is granted at that moment.
 */
package com.plugin.crash;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quamevex.utils.InnerClassRunnable;
import com.quamevex.utils.ThreadPoolUtil;
import com.plugin.fitfun.activity.ActivityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/***
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序.
 * 保存崩溃日志统计设备信息
 ***/
public class FitfunCrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "FitfunSDK";

	/**
	 * Lazily created singleton; getInstance uses double-checked locking on the class.
	 */
	private static FitfunCrashHandler s_instance;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler m_DefaultHandler;
	// 程序的Context对象
	private Context m_Context;
	// 用来存储设备信息和异常信息
	private Map<String, String> m_infos = new HashMap<String, String>();
	// 用于格式化日期,作为日志文件名的一部分
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stays null without write permission, and saveCrashInfo2File then returns a name without
	 * writing any file.
	 */
	private String filePath = null;

	/*** 获取FitfunCrashHandler实例 ,单例模式 */
	public static FitfunCrashHandler getInstance() {
		if (s_instance == null) {
			synchronized (FitfunCrashHandler.class) {
				if (s_instance == null) {
					s_instance = new FitfunCrashHandler();
				}
			}
		}
		return s_instance;
	}

	/*** 初始化 */
	public void init(Context context) {
		// Later calls are ignored, so the handler never captures itself as the previous default.
		if (m_Context == null) {
			m_Context = context;
			int permission = ContextCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				// This is the same "Logcat" directory the logcat service purges, so its three-day
				// cleanup also removes crash files.
				filePath = m_Context.getExternalFilesDir("Logcat").getPath();
			}

			// 获取系统默认的UncaughtException处理器
			m_DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// 设置该CrashHandler为程序的默认处理器
			Thread.setDefaultUncaughtExceptionHandler(this);

		}
	}

	/*** 当UncaughtException发生时会转入该重写的方法来处理 */
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException");

		// handleException returns false only for a null throwable, so the saved default handler
		// runs only then; any real exception takes the exit path.
		if (!handleException(ex) && m_DefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			Log.e(TAG, "handleException true");
			m_DefaultHandler.uncaughtException(thread, ex);
		} else {
			Log.e(TAG, "handleException false");
			// The three-second pause gives the toast thread time to show the message before the
			// process ends.
			try {
				// sleep一会后结束程序
				// 来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
				Thread.sleep(3000);
				Log.e(TAG, "handleException sleep");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG, "退出程序");
			// Tracked activities are closed before System.exit(1) ends the process with a nonzero
			// status.
			ActivityUtils.getInstance().exit();
			System.exit(1);
		}
	}

	/***
	 * 自定义错误处理,收集错误信息并保存日志文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 ***/
	private boolean handleException(Throwable ex) {
		// 收集设备参数信息
		collectDeviceInfo(m_Context);
		// 保存日志文件
		saveCrashInfo2File(ex);
		// Device info is collected and a save is attempted before this check; for a null ex,
		// saveCrashInfo2File writes nothing and returns null.
		if (ex == null)
			return false;
		// 使用Toast来显示异常信息
		Log.e(TAG, "Toast start");
		// A Toast needs a thread with a Looper, and the crashing thread may be the main one. The
		// pool thread therefore prepares its own Looper and keeps it looping so the toast can be
		// displayed.
		ThreadPoolUtil.getsInstance().execute(
				new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
					@Override
					public void run() {
						Looper.prepare();
						Log.e(TAG, "m_Context =" + m_Context);
						Toast.makeText(m_Context, "很抱歉,程序出现异常,即将退出!",
								Toast.LENGTH_LONG).show();
						Looper.loop();
					}
				}));
		return true;
	}

	/***
	 * 收集设备参数信息
	 **/
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				m_infos.put("versionName", versionName);
				m_infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Stores every static field of Build by reflection, keyed by field name. A field whose
		// value is null throws on toString, and the per-field catch skips it so the loop
		// continues.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				m_infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}

	/***
	 * 获得系统可用内存
	 **/
	public static String getAvailMemory(Context ctx) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// availMem is in bytes, and integer division by 1 MiB gives whole megabytes; for example,
		// 1,610,612,736 becomes "1536".
		return String.valueOf(mi.availMem / (1024 * 1024));// 将获取的内存大小规格化
	}

	/***
	 * 获得系统总内存
	 **/
	public static String getTotalMemory() {
		long totalMemory = 0;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			try (BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);) {
				// The first line looks like "MemTotal: 3867012 kB", so splitting on whitespace
				// puts the number at index 1.
				String memoryLine = bufferedReader.readLine();// meminfo第一行是系统总内存大小
				String[] memoryFields = memoryLine.split("\\s+");
				// 总内存大小*1024转换为字节数
				totalMemory = Integer.parseInt(memoryFields[1]) * 1024L;
				// kB times 1024 gives bytes, then division by 1 MiB gives megabytes: 3867012 kB
				// becomes 3,959,820,288 bytes, then "3776".
				return String.valueOf(totalMemory / (1024 * 1024));// 将获取的内存大小规格
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a failure, and returns "0".
		return String.valueOf(totalMemory / (1024 * 1024));
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo2File(Throwable ex) {

		// Report layout: system memory in MB, the app's heap figures in MB as doubles, each
		// collected key=value in HashMap order, then the stack trace.
		StringBuffer sb = new StringBuffer();
		sb.append("SysTotalMemory=" + getTotalMemory() + "\n");
		sb.append("SysFreeMemory=" + getAvailMemory(m_Context) + "\n");
		sb.append("\n");

		sb.append("\n");
		// 现取到Runtime实例
		Runtime rt = Runtime.getRuntime();
		// 获取当前已分配的内存空间
		double TotalAvailMemOfApp = rt.totalMemory() / (1024.0 * 1024.0);
		// 获取空闲可用内存空间
		double FreeAvailMemOfApp = rt.freeMemory() / (1024.0 * 1024.0);
		// 获取当前虚拟机可分配的最大内存
		double VirtualMaxMemory = rt.maxMemory() / (1024.0 * 1024.0);
		// 单位M
		sb.append("TotalAvailMemOfApp=" + TotalAvailMemOfApp + "\n");
		sb.append("FreeAvailMemOfApp=" + FreeAvailMemOfApp + "\n");
		sb.append("VirtualMaxMemory=" + VirtualMaxMemory + "\n");

		sb.append("\n");
		sb.append("\n");
		// m_infos is only ever added to, so keys from an earlier collection stay in the report.
		for (Map.Entry<String, String> entry : m_infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		if (ex != null) {
			try {
				try (Writer writer = new StringWriter();
						PrintWriter printWriter = new PrintWriter(writer);) {
					ex.printStackTrace(printWriter);
					sb.append(writer.toString());
					Log.e(TAG, "sb=" + sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				String time = formatter.format(new Date());
				// "crashs_" is seven characters followed by the 19-character timestamp, the layout
				// that FitfunLogcatService.deleteFiles parses with substring(7, 26).
				String fileName = "crashs_" + time + ".log";
				if (filePath == null) {
					Log.e(TAG, "filePath为null");
					// Without a directory the name is still returned, although no file was
					// written.
					return fileName;
				}
				String crashFilePath = filePath + "/" + fileName;
				Log.e(TAG, "filePath=" + crashFilePath);
				File tempFile = new File(crashFilePath);
				// The directory may have been removed since init, so it is recreated if missing.
				if (!tempFile.getParentFile().exists()) {
					if (tempFile.getParentFile().mkdirs()) {
						Log.e(TAG, "目录创建成功");
					}
				}
				Log.e(TAG, "目录存在");
				try (FileOutputStream fos = new FileOutputStream(crashFilePath);) {
					fos.write(sb.toString().getBytes());
					Log.e(TAG, "输出流走完");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return fileName;
			} catch (Exception e) {
				Log.e(TAG, "an error occured while writing file...", e);
			}
		}
		// null means either ex was null or an exception escaped the write steps.
		return null;
	}
}
