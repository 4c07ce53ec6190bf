/*
 * Receives the result of a single-permission check and the remind-dialog confirmation.
 */
package com.plugin.permission;

import android.app.Activity;

public interface PermissionCallback {
	public abstract void permissionCallback(Activity activity,int state);

	public abstract void secondConfirm(Activity context);


}
