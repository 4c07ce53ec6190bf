/*
 * Receives whether every permission in a batch request ended up granted.
 */
package com.plugin.permission;

public interface PermissionCallbackAll {
	
	
	public void done(boolean state);

}
