package cn.norvemex.purchase.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The pictures saveImgAND has downloaded, by URL, so a second save of the same URL reuses the file.
 */
public class PosterXQImgCache {
	private static final PosterXQImgCache instance = new PosterXQImgCache();
	private final Map<String, File> files = new HashMap<String, File>();

	public static PosterXQImgCache getInstance() {
		return instance;
	}

	/** The file saved for url, or null when there is none (any more). */
	public synchronized File get(String url) {
		File f = files.get(url);
		return f != null && f.exists() ? f : null;
	}

	public synchronized void put(String url, File file) {
		files.put(url, file);
	}

	public synchronized void removeImgCache() {
		files.clear();
	}
}
