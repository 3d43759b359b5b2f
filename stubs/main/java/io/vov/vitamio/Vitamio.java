/*
 * Plain stand-in for Vitamio's Vitamio class (an outside video library, not served here); this is
 * not that library.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	/** There are no native parts to set up, so this is always true. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
