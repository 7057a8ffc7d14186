/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.galnenia.btooom_jp;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "com.galnenia.btooom_jp.permission.C2D_MESSAGE";
	}

}
