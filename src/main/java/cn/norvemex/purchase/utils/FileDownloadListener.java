package cn.norvemex.purchase.utils;

import java.io.File;

/**
 * Told on the UI thread when BaseActivity.saveImgAND has saved its pictures.
 */
public interface FileDownloadListener {
	void onDownloadFinish(File[] files);
}
