/*
 * Lets the Unity game take a photo with the camera or pick one from the photo album, and crops
 * saved images. For the camera, SnapShotCamera asks for the CAMERA permission on the UI thread.
 * Once it is granted, getFile builds an output URI and startCamera launches the capture activity.
 * Both launch paths, if the activity starts, clear every listener on the shared EventDispatcher
 * and register one SnapshotListener for the matching close event; that listener later reports back
 * to the named Unity GameObject. ClipShot stands apart: it crops a square from an image file and
 * writes it plus a 128×128 thumbnail.
 */
package com.plugin.snapshot;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.miriria.utils.ActivityUtils;
import com.miriria.utils.Logcat;
import com.quamevex.utils.EventDispatcher;
import com.quamevex.utils.InnerClassRunnable;
import com.plugin.constant.EventDefine;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permission.PermissionCallback;
import com.plugin.permission.PermissionManager;
import com.plugin.systemtool.SystemTool;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 相机拍摄，需要android权限支持
 * 
 *
 */
public class Snapshot 
{
	
	/**
	 * 相机的快照，先申请相机权限，获得权限后启动相机
	 * 
	 * @param file_full_path	文件保存路径  
	 * @param listener_name		接收消息的组件GameObject名称
	 * @param cancel_callback	取消回调  
	 * @param success_callback	成功回调地址 
	 * @param temp				是否压缩，"true"时压缩
	 */
	public static void SnapShotCamera(final String file_full_path, final String listener_name, final String cancel_callback, final String success_callback, final String temp) 
	{
        Logcat.showInfo("开始获取相机权限");
        // The game activity comes from a static field on FitfunSDK and must already be set, or
        // this call throws before anything is posted.
        final Activity activity = FitfunSDK.sGameActivity;
        activity.runOnUiThread(new InnerClassRunnable( new InnerClassRunnable.InnerClassCallback()
        {
        	
			@Override
			public void run() 
			{	
				Logcat.showInfo("开始 showGameActivity");
				// The permission check runs on the UI thread, using request code 1 for the CAMERA
				// permission.
				PermissionManager.getInstance().judgePermissionState(activity,  Manifest.permission.CAMERA, 1, new PermissionCallback() {
					
					@Override
					public void permissionCallback(Activity activity, int result) {
						// The result is handed back to PermissionManager before acting on it.
						PermissionManager.getInstance().setPermissionCallback(result);
						// Only a grant goes on to the camera; a denial ends the flow here without
						// sending the cancel callback to Unity.
						if( result == PackageManager.PERMISSION_GRANTED )
						{
							getFile( file_full_path, listener_name, cancel_callback, success_callback, temp );
						}
					}
					

					@Override
					public void secondConfirm(Activity activity) {}});						
			}
        }));
	}//SnapShotCamera
	
	
	/**
	 * 获取文件对象并启动相机
	 * 
	 * @param file_full_path	文件保存路径  
	 * @param listener_name		接收消息的组件GameObject名称
	 * @param cancel_callback	取消回调  
	 * @param success_callback	成功回调地址 
	 * @param temp				是否压缩，"true"时压缩
	 */
	private static void getFile(final String file_full_path, final String listener_name, final String cancel_callback, final String success_callback, final String temp)
	{
		Uri outputFileUri = null;
		// The parent directories are created first so the camera app has somewhere to write the
		// target file.
		File file = new File(file_full_path);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}

		Log.i("SnapShotCamera", "AvailMemory:" + SystemTool.getAvailMemory());
		long availMemory = SystemTool.getAvailMemory();		
		Log.i("SnapShotCamera", "availMemory:" + availMemory);
		Log.i("SnapShotCamera", "sdk:" + Build.VERSION.SDK_INT);		
		// Below Android N a plain file URI is passed. From N on, a content URI from MyFileProvider
		// is used instead, with the package name followed by ".fitfun.fileprovider" as its
		// authority.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			outputFileUri = Uri.fromFile(file);
		} else {
			Log.i("SnapShotCamera", "packageName:" + UnityPlayer.currentActivity.getPackageName());
			outputFileUri = MyFileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() +".fitfun.fileprovider", file);
			Log.i("SnapShotCamera", "uri:" + outputFileUri);
		}
		// allow_edit is false here, so the listener's custom-camera flag is off; both listener
		// branches still read the same target path.
		startCamera( file_full_path, EventDefine.EVENT_CAMCAPTURE_CLOSE, listener_name, success_callback, cancel_callback, false, temp, outputFileUri);
	}
	
	
	/**
	 * 启动相机
	 * 
	 * @param file_full_path
	 * @param actionCode
	 * @param listener_name
	 * @param success_callback
	 * @param cancel_callback
	 * @param allow_edit
	 * @param temp
	 * @param outputFileUri
	 */
	private static void startCamera(String file_full_path, int actionCode, String listener_name, String success_callback,String cancel_callback, boolean allow_edit, String temp, Object outputFileUri) 
	{
		// From getFile, actionCode is always EVENT_CAMCAPTURE_CLOSE, so the launch code and the
		// result event code match.
		boolean succ = ActivityUtils.startActivity(UnityPlayer.currentActivity, actionCode, EventDefine.EVENT_CAMCAPTURE_CLOSE, outputFileUri);
		if( succ )
		{
			// Clearing first leaves a single pending listener, so a capture or pick still waiting
			// for its result loses its callback.
			EventDispatcher.getInstance().clearAllRegisterListener();
			// Compression is on only when temp is exactly "true"; any other value, null included,
			// turns it off.
			EventDispatcher.getInstance().registerListener(new SnapshotListener(file_full_path, listener_name, success_callback, cancel_callback, "true".equals(temp), allow_edit), EventDefine.EVENT_CAMCAPTURE_CLOSE);
		}						
	}

	
	/**
	 * 从相册
	 * 
	 * @param file_full_path	文件保存路径  
	 * @param listener_name		接收消息的组件GameObject名称
	 * @param cancel_callback	取消回调  
	 * @param success_callback	成功回调地址 
	 * @param temp				是否压缩，"true"时压缩
	 */
	public static void SnapShotLibrary(final String file_full_path, final String listener_name, final String cancel_callback, final String success_callback, final String temp) 
	{
		File file = new File(file_full_path);

		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}

		// The album pick skips the permission request and passes no output URI; the chosen image
		// arrives in the result Intent.
		boolean succ = ActivityUtils.startActivity(UnityPlayer.currentActivity, EventDefine.EVENT_PHOTOALBUM_CLOSE, EventDefine.EVENT_PHOTOALBUM_CLOSE, null);
		if( succ )
		{
			EventDispatcher.getInstance().clearAllRegisterListener();
			// The custom-camera flag passed here is true, but the listener's album branch never
			// reads it.
			EventDispatcher.getInstance().registerListener(new SnapshotListener(file_full_path, listener_name, success_callback, cancel_callback, "true".equals(temp), true), EventDefine.EVENT_PHOTOALBUM_CLOSE);
		}			
	}//SnapShotLibrary
	
	
	/**
	 * 剪切图片
	 * 
	 * @param filePath：源地址
	 * @param savePath：图片全路径
	 * @param thumbnailSavePath：缩略图全路径
	 * @param sX：截取的起始x坐标
	 * @param sY：截取的起始y坐标
	 * @param sWidth：截取的宽度
	 * @param sHeight：截取的高度
	 * @return 是否成功
	 */
	public static boolean ClipShot(String filePath, String savePath, String thumbnailSavePath, String sX, String sY, String sWidth , String sHeight)
	{
		// Parsing happens outside the try, so a non-numeric argument throws NumberFormatException
		// instead of returning false.
		int x = Integer.parseInt(sX);
		int y = Integer.parseInt(sY);
		int width = Integer.parseInt(sWidth);
		int height = Integer.parseInt(sHeight);
		
		Bitmap bmp = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
		    // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
		    // are allocated.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, options); //只读取图片尺寸
			//截取区域不超出图片范围
			if( x + width > options.outWidth )
			{
				// The crop is clamped to the image edge; for example, a 1000-pixel-wide image with
				// x=900 and width=200 gives width 100.
				width = options.outWidth - x;
			}
			if( y + height > options.outHeight )
			{
				height = options.outHeight - y;
			}		
			
			//取正方形区域
			if( width > height )
			{
				// The side of the square is the smaller of the two sizes: width 300 and height 200
				// give a 200×200 crop. When width is already the smaller one, height is not used.
				width = height;
			}
			
			
			bmp = BitmapFactory.decodeFile(filePath);//创建原始位图
			
			// If the region still falls outside the bitmap, createBitmap throws, and the outer
			// catch turns that into false.
			Bitmap alteredBitmap = Bitmap.createBitmap(bmp, x, y, width, width);//截取后的新图

			File file = new File(savePath);		
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) 
			{
				// Output is always JPEG at quality 100, whatever extension savePath has.
				alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				
				//生成一个128*128的缩略图
				Bitmap thumbnail = Bitmap.createScaledBitmap(alteredBitmap, 128, 128, true);
				File fileThumbnail = new File(thumbnailSavePath);		
				try(BufferedOutputStream bosThumbnail = new BufferedOutputStream(new FileOutputStream(fileThumbnail)))
				{
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bosThumbnail);
					bos.flush();	
				}
				finally
				{
					// Both derived bitmaps are released once both files have been written or a
					// write has failed.
					alteredBitmap.recycle();
					thumbnail.recycle();
				}		

			}
			finally
			{
				// This finally runs after the inner one, so the full-size decode is released last.
				bmp.recycle();
			}
			
		}
		catch (Exception e)
		{
			// Any failure returns false; a file already written before the failure stays on disk.
			return false;
		}
		
		return true;
	}

}//Snapshot
