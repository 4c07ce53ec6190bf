/*
 * Checks a server for a newer app version and, when the app's own version compares lower, asks the
 * user to update, downloads the APK with xUtils and hands it to the system installer. updateApk
 * posts the check, and a -1 from compareVersion leads through showUpdateDialog, loadApk and
 * getFile to setInstallPermission once the download succeeds. On Android O and above without
 * install permission it opens the unknown-sources settings screen. That result must come back
 * through setActivityResult, which installs from the path saved in mLocalPath. One ProgressDialog
 * held in mDialog is shown during the download and retitled with the percentage through the
 * main-looper handler.
 */
package com.miriria.utils.publicInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.CustomAlertDailog;
import com.miriria.utils.Logcat;
import com.miriria.utils.PackageInfoUtils;
import com.quamevex.utils.InnerClassHandler;
import com.plugin.snapshot.MyFileProvider;
import com.plugin.systemtool.SystemTool;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadInstallUtils {
	/**
	 * Created lazily by getInstance as a DownloadInstallSon, which must therefore be a subtype of
	 * this class.
	 */
	private static DownloadInstallUtils sInstance;
	private AlertDialog.Builder alertDialog;
	private String mServerVersion;
	/**
	 * APK path kept between setInstallPermission and setActivityResult, because the settings
	 * screen returns asynchronously and the result does not carry the path.
	 */
	private String mLocalPath;
	private ProgressDialog mDialog;
	/**
	 * Bound to the main looper so progress posted from download callbacks updates the dialog on
	 * the UI thread; a message with what 1 and arg1 25 sets the title to 下载中25%.
	 */
	private Handler handler = new InnerClassHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if(message.what == 1){
				int progress = message.arg1;
				if(mDialog != null){
					mDialog.setTitle(new StringBuffer("下载中").append(progress).append("%"));
				}
			}
			// Returning false leaves the message unconsumed by this callback.
			return false;
		}
	}, Looper.getMainLooper());
	/**
	 * Request code matched in setActivityResult to recognise the return from the unknown-sources
	 * settings screen.
	 */
	private static final int REQUEST_CODE_INSTALL = 36638;

	public synchronized static DownloadInstallUtils getInstance(){
		synchronized (DownloadInstallUtils.class) {
			if(sInstance == null){
				sInstance = new com.plugin.autoupdate.DownloadInstallSon();
			}
		}
		return sInstance;
	}

	public void updateApk(final Activity activity){
		Logcat.showInfo("开始检测热更");
		RequestParams params = new RequestParams("");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				Logcat.showInfo("update请求取消");
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Logcat.showInfo("update请求失败");
				ex.printStackTrace();
			}
			@Override
			public void onFinished() {
				Logcat.showInfo("update请求完成");
			}
			@Override
			public void onSuccess(String result) {
				Logcat.showInfo("update请求成功,result="+result);
				Logcat.showInfo("version : " + result);
				mServerVersion = result;
				// Only a result of exactly -1 opens the update dialog; any other value from
				// compareVersion leaves the app as is.
				int compare = PackageInfoUtils.compareVersion(SystemTool.getAppVersion(), mServerVersion);
				if(compare == -1){
					showUpdateDialog(activity);
				}
			}
		});
	}

	private void showUpdateDialog(final Activity activity){
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(ResourceUtil.getString(activity, "must_update"));
		alertDialog.setPositiveButton(ResourceUtil.getString(activity, "update"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String downloadPath = "";
				loadApk(downloadPath,activity);
			}
		}).show();
	}

	//apk下载入口
	public void loadApk(String downloadPath, final Activity activity) {
		showHint(activity);
		// Fixed file name in the app's external files directory, so every download targets the
		// same chaomi.apk.
		final String filePath = activity.getExternalFilesDir("").getAbsolutePath()+"/chaomi.apk";
		mLocalPath = filePath;
		Logcat.showInfo("LocalPath="+filePath);
		File file = new File(filePath);
		// An older copy is deleted first so the download writes a fresh file; the delete result is
		// only logged.
		if (file.exists()) {
			Logcat.showInfo("本地有，则删除，result="+file.delete());
		}
		//直接调用下载的方法
		getFile(downloadPath, activity, filePath);
	}

	private void getFile(String path, final Activity activity, final String filePath) {
		// 下载文件参数
		RequestParams params = new RequestParams(path);
		// xUtils writes the response body to this path and passes the resulting File to onSuccess.
		params.setSaveFilePath(filePath);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onCancelled(CancelledException cex) {
				Logcat.showDebug("onCancelled progress");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				String messageStr = "下载失败 : " + ex.getMessage();
				Logcat.showError(messageStr);
				// The progress dialog stays up until the user confirms this alert, which then
				// hides it.
				CustomAlertDailog.showAlert(activity, "提示", messageStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideHint();
						dialog.dismiss();
						sendMessageFail();
					}
				});
			}

			@Override
			public void onFinished() {
				Logcat.showDebug("onFinished progress");
			}

			@Override
			public void onSuccess(File file) {
				Logcat.showDebug("onSuccess progress: " + file);
				hideHint();
				// Uses the filePath captured from loadApk rather than the File argument; both name
				// the save path.
				setInstallPermission(filePath, activity);
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Message message = handler.obtainMessage();
				message.what = 1;
				// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
				// 51200 / 2048 = 25.
				message.arg1 = (int) (current * 100 / total);
				handler.sendMessage(message);
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onWaiting() {
			}
		});
	}

	public void setInstallPermission(String loadPath, Activity activity){
		mLocalPath = loadPath;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// canRequestPackageInstalls exists only from API 26, hence the version check above.
			boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
			if(canInstall){
				Logcat.showInfo("有权限，安装");
				install(loadPath,activity);
			}else{
				Logcat.showInfo("没有权限，申请");
				Uri uri = Uri.parse("package:"+activity.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,uri);
				// The outcome arrives in the activity's onActivityResult, which must forward it to
				// setActivityResult for the install to continue.
				activity.startActivityForResult(intent,REQUEST_CODE_INSTALL);
			}
		}else{
			install(loadPath,activity);
		}
	}

	public void setActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		Logcat.showInfo("获取权限后，requestCode:"+requestCode+",resultCode:"+resultCode);
		// Other request codes are ignored, so the host activity can forward all of its results
		// here.
		if(requestCode == REQUEST_CODE_INSTALL){
			if(resultCode == Activity.RESULT_OK){
				install(mLocalPath,activity);
			}else{
				sendMessageFail();
			}
		}
	}

	private void install(String filePath, Activity activity) {
		Logcat.showInfo("开始执行安装: " + filePath);
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//版本在7.0以上是不能直接通过uri访问的
			Logcat.showInfo("版本大于 N ，开始使用 fileProvider 进行安装");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority string must match the one the provider is declared under, otherwise
			// getUriForFile fails.
			Uri fileUri = MyFileProvider.getUriForFile(activity, activity.getPackageName() + ".fitfun.fileprovider", file);
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		} else {
			Logcat.showInfo("正常进行安装");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		activity.startActivity(intent);
	}

	private void showHint(Activity activity){
		// The dialog is built once, with the first activity passed in, and reused on later
		// downloads.
		if(mDialog == null){
			mDialog = new ProgressDialog(activity);
			mDialog.setTitle("下载中");
			mDialog.setMessage("请稍后...");
			// Not cancelable, so the user cannot dismiss it while the download runs; hideHint
			// closes it.
			mDialog.setCancelable(false);
		}
		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}

	private void hideHint() {
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	public void sendMessageFail() {

	}

}
