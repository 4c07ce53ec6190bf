/*
 * Asks the user for Android runtime permissions, either one at a time with explanatory dialogs or
 * as a batch, and reports the results through callbacks. judgePermissionState stores the activity,
 * permission, mode and callback in the shared instance. It then reports 0 when the permission is
 * granted, reports 2 when a stored preference says not to ask again, or shows an explain dialog
 * that requests the permission. The host activity must forward system results to
 * setRequestPermissionsResult, which uses the stored mode to choose between the single callback
 * and the batch callback. setPermissionCallback stores the caller's choice per permission in
 * SharedPreferences and may show a remind dialog that ends in secondConfirm.
 */
package com.plugin.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyletix.utils.ResourceUtil;
import com.miriria.utils.Logcat;
import com.plugin.language.DynamicSetLanguage;

public class PermissionManager {
    private String message;
    private String title;
    private String button;
    private String state;
    public Activity mActivity;
    private static final String TAG="FitfunSDK";

    /**
     * Lazily created singleton; all calls share the activity, permission and callbacks kept in
     * these fields, so one request must finish before another starts.
     */
    private static PermissionManager sInstance;
    /**
     * Used by both request paths; setRequestPermissionsResult ignores any other request code.
     */
    private static final int REQUEST_CODE_DEFAULT = 0x8f1f;
    /**
     * Mode chosen by the caller: 1 sends system results to the single-permission callback, and any
     * other value sends them to the batch callback.
     */
    private int mState =1;

    public static final String[] GAME_PERMISSION = {Manifest.permission.READ_PHONE_STATE,
	    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
	    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * GAME_split1 and GAME_split2 together hold the same six permissions as GAME_PERMISSION, split
     * into phone and storage versus camera, audio and location.
     */
    public static final String[] GAME_split1 = {Manifest.permission.READ_PHONE_STATE,
	    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] GAME_split2 = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
	    Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Permission of the current single request; judgePermissionStateAll leaves it unchanged.
     */
    private String mPermission;

    public PermissionCallback mPermissionCallback;
    public PermissionCallbackAll mPermissionCallbackAll;


    public static PermissionManager getInstance() {

	if (sInstance == null) {
	    synchronized (PermissionManager.class) {
		if (sInstance == null) {
		    sInstance = new PermissionManager();
		}
	    }
	}

	return sInstance;
    }

    /**
     * Explains why the stored permission is needed, then asks the system for it; the dialog cannot
     * be cancelled, so its only exit is the request.
     */
    public void openExplainDialog() {
	Logcat.showInfo("activity="+mActivity);


	// Must run first so that state holds the label placed in the message.
	getState();
	title = DynamicSetLanguage.stringFormat(mActivity, "permission_hint");
	message= DynamicSetLanguage.stringFormat(mActivity, "permission_explain_start") +state+ " . \n" +DynamicSetLanguage.stringFormat(mActivity, "permission_explain_end");
	button = DynamicSetLanguage.stringFormat(mActivity, "confirm");

	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,ResourceUtil.getStyleId(mActivity, "permissionAlertDialog"));
	builder.setTitle(title);
	builder.setMessage(message);
	builder.setCancelable(false);


	builder.setPositiveButton(button,new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		    dialog.dismiss();
			// The result comes back through the activity's onRequestPermissionsResult, which must
			// pass it to setRequestPermissionsResult.
			ActivityCompat.requestPermissions(mActivity,new String[]{mPermission},REQUEST_CODE_DEFAULT);
		}
	    });
	builder.show();
    }

    /**
     * Maps mPermission to a localized label in state; both storage permissions share the storage
     * label, and an unlisted permission leaves state as it was.
     */
    private void getState(){
	int permission = -1;
	switch (mPermission) {
	    case Manifest.permission.CAMERA:
		permission = 0;
		break;
	    case Manifest.permission.RECORD_AUDIO:
		permission = 1;
		break;
	    case Manifest.permission.READ_PHONE_STATE:
		permission =2;
		break;
	    case Manifest.permission.ACCESS_FINE_LOCATION:
		permission =3;
		break;
	    case Manifest.permission.READ_EXTERNAL_STORAGE:
	    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
		permission =4;
		break;

	}

	switch (permission){
	    case 0:
		state=DynamicSetLanguage.stringFormat(mActivity, "camera");
		break;
	    case 1:
		state=DynamicSetLanguage.stringFormat(mActivity, "audio");
		break;
	    case 2:
		state=DynamicSetLanguage.stringFormat(mActivity, "phone");
		break;
	    case 3:
		state=DynamicSetLanguage.stringFormat(mActivity, "location");
		break;
	    case 4:
		state=DynamicSetLanguage.stringFormat(mActivity, "storage");
		break;
	}
    }

    /**
     * Works like openExplainDialog but ends the message with message_public, and confirming calls
     * secondConfirm on the stored callback instead of requesting the permission again.
     */
    public void showRemindDialog () {
	getState();
	title = DynamicSetLanguage.stringFormat(mActivity, "permission_hint");
	message =DynamicSetLanguage.stringFormat(mActivity, "permission_explain_start")+state+" . \n"+DynamicSetLanguage.stringFormat(mActivity, "message_public");
	button = DynamicSetLanguage.stringFormat(mActivity, "confirm");

	Log.i(TAG,"message="+message);
	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,ResourceUtil.getStyleId(mActivity, "permissionAlertDialog"));
	builder.setTitle(title);
	builder.setMessage(message);
	builder.setCancelable(false);
	builder.setPositiveButton(button,new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		    dialog.dismiss();
		    mPermissionCallback.secondConfirm(mActivity);
		}
	    });
	builder.show();
    }

    /**
     * A stored value of 2 means the explain dialog should no longer be shown; a permission never
     * saved reads as 1, so its dialog is shown.
     */
    private boolean checkIsShowPermission(String permission){
	SharedPreferences permissionData = mActivity.getSharedPreferences("permissionData", Context.MODE_PRIVATE);
	int permissionValue = permissionData.getInt(permission, 1);
	Log.i(TAG,"permissionValue="+permissionValue);
	return permissionValue != 2;
    }

    private void saveIsShowPermission(String permission,int number){
	SharedPreferences permissionData = mActivity.getSharedPreferences("permissionData", Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = permissionData.edit();

	edit.putInt(permission,number);
	edit.apply();
    }


    /**
     * The state argument becomes the mode for the result path, so a caller passing 1 gets its
     * answer through permissionCallback: 0 at once when granted, otherwise a later result from
     * setRequestPermissionsResult.
     */
    public void judgePermissionState(Activity activity, String permission, int state, PermissionCallback permissionCallback) {
	this.mState = state;
	this.mActivity = activity;
	this.mPermission = permission;
	this.mPermissionCallback = permissionCallback;


	if(!judgePermissionAuthorize(activity, permission)) {
	    Logcat.showInfo("权限检测：用户拒绝权限:"+permission);


	    // Once setPermissionCallback has stored 2 for this permission, the dialog is skipped and
	    // the caller gets 2 right away.
	    if (checkIsShowPermission(permission)){
		openExplainDialog();
	    }else {
		callback(2);
	    }

	} else {
	    Logcat.showInfo("权限检测：用户同意权限:"+permission);
	    callback(0);
	}
    }


    /**
     * Batch form: if any permission is missing, it shows a fixed-text dialog and requests all of
     * them; the result only reaches callbackAll when state is not 1, and mActivity and mPermission
     * are not updated.
     */
    public void judgePermissionStateAll(String[] permission, final Activity activity, int state, PermissionCallbackAll callbackAll) {

	this.mState = state;
	this.mPermissionCallbackAll = callbackAll;
	if (!judgePermissionAuthorize(activity, permission)) {
	    Logcat.showInfo("权限检测：用户拒绝权限1");
	    final String[] finalPermission = permission;
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle("权限请求");
	    builder.setMessage("我们将请求您的手机权限，拒绝将会导致游戏无法正常运行。");
	    builder.setCancelable(false);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    ActivityCompat.requestPermissions(activity, finalPermission, REQUEST_CODE_DEFAULT);
		    Logcat.showInfo("```````````````````````5```````````````````````");
		}
	    });
	    builder.show();
	} else {
	    Logcat.showInfo("权限检测：用户同意权限1");
	    // Nothing is missing, so the batch callback gets true at once.
	    mPermissionCallbackAll.done(true);
	}
    }

    /**
     * Below API 23, permissions are granted at install time, so every permission counts as granted
     * there.
     */
    @TargetApi(23)
    public boolean judgePermissionAuthorize(Context context, String permission) {
	if (isMarshmallow()) {
	    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ) {
		Logcat.showInfo("权限检测：用户拒绝权限1:"+permission);
		return false;
	    } else {
		Logcat.showInfo("权限检测：用户同意权限1:"+permission);
		return true;
	    }
	} else {
	    Logcat.showInfo("6.0以下");
	    return true;
	}
    }

    @TargetApi(23)
    private boolean judgePermissionAuthorize(Context activity, String[] permissions) {

	if (isMarshmallow()) {
	    for (String permission : permissions) {
		int ret = ContextCompat.checkSelfPermission(activity, permission);
		if (ret != PackageManager.PERMISSION_GRANTED) {
		    return false;
		}
	    }
	    return true;
	} else {
	    Logcat.showInfo("6.0以下");
	    return true;
	}
    }

    /**
     * Single mode reports 0 when the first result is granted; on denial it reports 1 if the system
     * would still show a rationale, so the user can be asked again, and 2 if it would not.
     */
    public void setRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	if (REQUEST_CODE_DEFAULT == requestCode) {
	    if (mState == 1) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    Logcat.showInfo("请求权限回调：用户同意获取该系统权限");
		    callback(0);

		} else {
		    Logcat.showInfo("请求权限回调：用户拒绝获取该系统权限");


		    // With no stored permission the rationale cannot be checked, so 1 is reported.
		    if (mPermission != null) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,mPermission)) {
			    Log.i(TAG,"该权限是:"+mPermission);
			    callback(1);

			} else {
			    Log.i(TAG,"该权限是:"+mPermission+",调用弹窗提醒玩家");
			    callback(2);
			}
		    }else {
			Log.i(TAG,"该权限是: mPermission为null");
			callback(1);

		    }


		}
	    } else {
		// Batch mode: done gets true only if every entry is granted.
		boolean verifyPermissions = verifyPermissions(grantResults);
		mPermissionCallbackAll.done(verifyPermissions);
	    }
	}
    }

    /**
     * An empty result array counts as all granted.
     */
    private boolean verifyPermissions(int[] grantResults) {

	for (int result : grantResults) {
	    if (result != PackageManager.PERMISSION_GRANTED) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Passes the state to the stored single callback together with the stored activity; without a
     * callback, the result is only logged.
     */
    private void callback(int state) {
	if (mPermissionCallback != null)
	    mPermissionCallback.permissionCallback(mActivity, state);
	else
	    Log.i(TAG,"mPermissionCallback 为null");
    }



    @TargetApi(23)
    private boolean isMarshmallow() {
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Saves the caller's code for mPermission after mapping 1 to 2, so both mean stop showing the
     * explain dialog; for example, code 1 saves 2 and shows the remind dialog, while code 3 is
     * saved as 3 and shows nothing.
     */
    public void setPermissionCallback(int permission) {
	Logcat.showInfo("检测权限，code="+permission);
	if (permission==1){
	    permission=2;
	}
    	saveIsShowPermission(mPermission, permission);

	if (permission==2){
		showRemindDialog();
    	}

    }

}
