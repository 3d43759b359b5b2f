/*
 * Plain stand-in for Vitamio's MediaController (an outside video library, not served here); this is
 * not that library: it shows nothing.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	public MediaController(Context context) {
		super(context);
	}

	public void setFileName(String name) {
	}
}
