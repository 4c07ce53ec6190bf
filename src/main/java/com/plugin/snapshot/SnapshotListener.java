/*
 * Handles the activity result that Snapshot registers it for, finds the image file, and answers a
 * Unity GameObject through PluginUnityMsg. On success it calls the confirm callback with the
 * target path; otherwise it calls the cancel callback with an empty string. A camera result is
 * read from the target path itself. An album result carries a URI that is first resolved to a
 * filesystem path. getDisposeImage then checks that file and compresses it into the target path.
 */
package com.plugin.snapshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.miriria.utils.ImageUtils;
import com.quamevex.utils.EventListener;
import com.quamevex.utils.TextUtils;
import com.plugin.constant.EventDefine;
import com.plugin.crash.FitfunApplication;
import com.plugin.unitymsg.PluginUnityMsg;

import java.io.File;

public class SnapshotListener implements EventListener {

	/**
	 * This is the destination of the final image and also the file the camera writes into.
	 */
	private String mTargetPath;
	private String m_confirm_callback;
	private String m_cancel_callback;
	private String m_listener_name;
	private boolean m_is_need_compress;
	/**
	 * Only chooses which log line the camera branch prints.
	 */
	private boolean m_is_custom_camera;

	public SnapshotListener(String file_full_path, String listener_name, String confirm_callback,String cancel_callback,boolean is_need_compress ,boolean is_custom_camera) {
		Log.e("Snapshot", "init   file_full_path:" + file_full_path);
		mTargetPath = file_full_path;
		m_listener_name = listener_name;
		m_confirm_callback = confirm_callback;
		m_cancel_callback = cancel_callback;
		m_is_need_compress = is_need_compress;
		m_is_custom_camera = is_custom_camera;
	}
	
	@Override
	public void onReceiveEvent(Activity activity, int actionCode, int resultCode, Object evtData) 
	{
		Log.e("SnapshotListener", "onReceiveEvent   eventCode:" + actionCode);
		Log.e("SnapshotListener", "data:"+evtData);
		// evtData must be an Intent or null; any other type throws ClassCastException here.
		Intent data = (Intent)evtData;
		switch(actionCode)
		{
		//相机
		case EventDefine.EVENT_CAMCAPTURE_CLOSE:
			// Any result other than RESULT_OK, such as the user backing out of the camera, is
			// reported as a cancel.
			if (resultCode != Activity.RESULT_OK) {
				PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback, "");
				break;
			}
			String img_path = "";
			if(m_is_custom_camera){
				img_path = mTargetPath;
				Log.e("Snapshot", "onReceiveEvent   image_full_path1:" + img_path);
			}else{
				img_path = mTargetPath;
				Log.e("Snapshot", "onReceiveEvent   image_full_path2:" + img_path);
			}
			getDisposeImage(img_path);
		
			break;
		//相册
		case EventDefine.EVENT_PHOTOALBUM_CLOSE:
		{
			// A pick with no Intent is reported to Unity as a cancel.
			if( null == data )
			{
				Log.e("SnapshotListener", "PHOTOALBUM evtData is null");
				PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback, "");
				return;
			}
			
			Uri imageuri = data.getData();
			Log.e("SnapshotListener", "imageuri="+imageuri);
			String realPath = "";
			if (imageuri != null && imageuri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0)
			{
				realPath = imageuri.toString().replace("file://", "");
				
			} 
			else if (imageuri != null)
			{
				// A content URI is looked up for its DATA column; if the query yields no row,
				// realPath stays empty and getDisposeImage reports a cancel.
				Cursor cursor = FitfunApplication.sApplication.getContentResolver().query(imageuri, null, null,null, null);
				Log.e("SnapshotListener", "cursor:"+cursor);
				if (cursor.moveToFirst())
				{
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					realPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			
			getDisposeImage(realPath);

		}
			break;
	
		}
	}
	
	/**
	 * 处理照片
	 * @param realPath 图片地址
	 */
	private void getDisposeImage(String realPath)
	{
		Log.e("SnapshotListener", "realPath:"+realPath);
		try 
		{
			// An empty path or a missing file is reported as a cancel, not an error.
			if (TextUtils.isEmpty(realPath) || !new File(realPath).exists() )
			{
				Log.e("SnapshotListener", "文件不存在！");
				PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback, "");
				return;			}

			// The image is processed with 640×640 bounds into mTargetPath; for camera results the
			// source and destination are the same file.
			if(ImageUtils.compressImage(realPath, mTargetPath, m_is_need_compress,640f, 640f, false))
			{
				PluginUnityMsg.SendUnityMessage(m_listener_name, m_confirm_callback, mTargetPath);
			}
			else
			{
				PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback, "");
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Exceptions thrown while compressing are also turned into the cancel callback.
			PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback, "");
		}
	}//getDisposeImage

}//SnapshotListener
