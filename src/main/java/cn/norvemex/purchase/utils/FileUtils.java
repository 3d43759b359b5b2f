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
}
