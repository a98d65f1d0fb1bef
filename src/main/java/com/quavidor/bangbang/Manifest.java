/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quavidor.bangbang;

public final class Manifest {
 	public static final class permission {
		public static final String bangbang="getui.permission.GetuiService.com.quavidor.bangbang";
	}
}
