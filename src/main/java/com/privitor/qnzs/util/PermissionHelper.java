/*
 * Reports whether any of the given permissions is denied, stopping at the first denied one; an
 * empty argument list yields false.
 */
package com.privitor.qnzs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查
 */
public class PermissionHelper {

	private final Context context;

	public PermissionHelper(Context context) {
		// Keeping the application context means the helper never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 是否缺少其中任一权限
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
