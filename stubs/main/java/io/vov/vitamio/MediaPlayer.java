/*
 * Plain stand-in for Vitamio's MediaPlayer (an outside video library, not served here); this is
 * not that library: it plays nothing.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}

	/** Nothing plays, so there is no speed to change. */
	public void setPlaybackSpeed(float speed) {
	}
}
