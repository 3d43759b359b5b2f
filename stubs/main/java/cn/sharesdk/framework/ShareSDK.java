/*
 * Plain stand-in for ShareSDK's entry point (an outside share/sign-in library, not served here);
 * this is not that library. The app shares through OnekeyShare, which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Does nothing. */
	public static void initSDK(Context context) {
	}
}
