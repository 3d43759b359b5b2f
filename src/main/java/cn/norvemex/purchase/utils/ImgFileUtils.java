package cn.norvemex.purchase.utils;

import java.io.File;

/**
 * Folder of the pictures downloaded only to be shared; it may be emptied at any time.
 */
public class ImgFileUtils {
	public static File getDir() {
		File dir = new File(FileUtils.getImageFolder(), "share");
		dir.mkdirs();
		return dir;
	}

	/** Deletes the share folder and everything in it. */
	public static void deleteDir() {
		File dir = getDir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
