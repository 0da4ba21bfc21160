/*
 * Holds a permission name as a compile-time string constant.
 */
package jp.synotia.sdk;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.example.game.permission.C2D_MESSAGE";
	}
}
