package cn.norvemex.purchase.utils;

import android.os.Environment;

import cn.norvemex.purchase.base.MyApplication;

import java.io.File;

public class FileUtils {
	/** The app's picture folder (created when missing). */
	public static String getImageFolder() {
		File dir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The file name's extension with its dot, or ".jpg" when it has none (the pictures are JPEG). */
	public static String getImageSuffix(String path) {
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg";
	}
}
