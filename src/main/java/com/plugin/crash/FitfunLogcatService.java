/*
 * Background service that captures this process's logcat output into a timestamped file in the
 * app's external "Logcat" directory. onStartCommand hands the work to a pool thread. That thread
 * stamps the start time and, when write permission is granted, purges files more than three days
 * older than that time. It then blocks in recordLog, reading logcat until the stream ends.
 * onDestroy destroys the logcat process, which ends that read loop and lets the output file be
 * closed.
 */
package com.plugin.crash;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.miriria.utils.Logcat;
import com.quamevex.utils.InnerClassRunnable;
import com.quamevex.utils.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*** 监听日志服务 */
public class FitfunLogcatService extends Service {
	/**
	 * Start timestamp shared by the log file name and the purge cutoff; it is set on the pool
	 * thread before either uses it.
	 */
	private String time;
	private File filePath;
	/**
	 * Same pattern as the crash handler's file names, so those timestamps can be parsed back; a
	 * fixed locale keeps formatting and parsing consistent.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CANADA);
	/**
	 * Static, so one stream is shared by every instance of the service.
	 */
	private static FileOutputStream fos;
	private Process process;

	@Override
	public void onCreate() {
		super.onCreate();
		Logcat.showInfo("FitfunLogcatService onCreate");
	}

	/**
	 * Purges old files, recursing into subdirectories. It returns true only when a plain file was
	 * deleted, so for a directory it returns false even after removing children.
	 */
	private boolean deleteFiles(File file) {
		if (!file.exists()) {
			Logcat.showInfo("file不存在");
			return false;
		}
		if (file.isDirectory()) {
			File[] filesList = file.listFiles();
			if (filesList.length <= 0) {
				Logcat.showInfo("空目录");
				return false;
			}
			for (File f : filesList) {
				String name = f.getName();
				Date curDate = getDate(time);
				// 文件名前缀 7 个字符之后为 19 个字符的时间
				Date fileDate = getDate(name.substring(7, 7 + 19));
				// Files five days older than time give 5 and are deleted. A gap of 3 days and 23
				// hours truncates to 3 and the file is kept. An unparsable name gives null, counts
				// as 0 days and is kept.
				int days = differentDaysByMillisecond(curDate, fileDate);
				if (days > 3) {
					deleteFiles(f);
				}

			}
		}
		return !file.isDirectory() && file.delete();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// recordLog blocks for the service's lifetime, so it runs on a pool thread rather than the
		// main thread.
		ThreadPoolUtil.getsInstance().execute(
				new InnerClassRunnable(new InnerClassRunnable.InnerClassCallback() {
					@Override
					public void run() {
						time = formatter.format(new Date());
						int permission = ContextCompat.checkSelfPermission(
								FitfunLogcatService.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permission == PackageManager.PERMISSION_GRANTED) {
							filePath = getExternalFilesDir("Logcat");
							if (filePath != null) {
								if (!filePath.exists()) {
									Logcat.showInfo("filePath:目录不存在");
									if (filePath.mkdirs()) {
										Logcat.showInfo("filePath:创建成功");
									} else {
										Logcat.showInfo("%%% filePath:创建失败");
									}
								} else {
									Logcat.showInfo("filePath:目录已存在");
								}
								Logcat.showInfo("File=" + filePath);
								if (deleteFiles(filePath)) {
									Logcat.showInfo("删除成功");
								}
							} else {
								Logcat.showInfo("filePath 为null");
							}
						}
						// Runs even without permission; filePath then stays null and recordLog
						// only logs.
						recordLog();
					}
				}));

		Logcat.showInfo("FitfunLogcatService onStart");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void recordLog() {
		Logcat.showInfo("FitfunLogcatService log1 start");
		String[] cmds = { "logcat", "-c" };// 清除之前的缓存
		Runtime runtime = Runtime.getRuntime();
		String logFileName = "logcat_" + time + ".log";
		try {
			if (filePath != null) {
				fos = new FileOutputStream(filePath.getPath() + "/"
						+ logFileName);
				// Waiting for the clear to finish ensures the file receives only fresh output.
				runtime.exec(cmds).waitFor();// 清除之前的缓存

				process = runtime.exec("logcat *:V");
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// Substring match on the pid digits, so any line containing them anywhere is
					// kept.
					if (line.contains(String.valueOf(android.os.Process.myPid())))
						writeTofile(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the logcat stream ends, for example after onDestroy destroys the process.
		if (fos != null) {
			Logcat.showInfo("关闭输出流");
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logcat.showInfo("FitfunLogcatService log1 finished");
	}

	private void writeTofile(String line) {
		String tmp = line + "\r\n";
		try {
			if (fos != null) {
				fos.write(tmp.getBytes());
				// Flushing after each line keeps the file current if the process is killed.
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void destory(Context context) {
		Intent intent = new Intent(context, FitfunLogcatService.class);
		// stopService returns false when the service was not running.
		boolean stopped = context.stopService(intent);
		if (stopped) {
			Logcat.showDebug("关闭服务成功！");
		} else {
			Logcat.showDebug("关闭服务失败！");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 结束 logcat 进程，读取线程随之结束并关闭输出流
		if (process != null) {
			process.destroy();
		}
		stopSelf();
	}

	/**
	 * 计算两个日期相差的天数
	 */
	public static int differentDaysByMillisecond(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return 0;
		}

		// The millisecond difference is divided by 86,400,000 and truncated toward zero; the
		// absolute value makes the argument order irrelevant.
		int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 3600 * 24));
		Logcat.showInfo("days=" + days);

		return Math.abs(days);
	}

	/**
	 * Returns null on a parse failure instead of throwing.
	 */
	private Date getDate(String str) {
		Date tmpDate = null;
		try {
			tmpDate = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tmpDate;
	}

}
