package cn.norvemex.purchase.utils;

import android.app.ProgressDialog;

import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

	/**
	 * Downloads the new version into the app's external cache folder as update.apk, showing the
	 * progress in the dialog. Returns the file, or null when the download failed.
	 */
	public File downloadNewVersion(String url, ProgressDialog progressDialog) {
		return download(url, new File(MyApplication.getInstance().getExternalCacheDir(), "update.apk"), progressDialog);
	}

	/**
	 * Saves url into file over HTTP, through the same "server" setting as the request queue. The
	 * dialog, when not null, gets the length as max and the bytes read as progress. Returns the file,
	 * or null on any failure.
	 */
	public static File download(String url, File file, ProgressDialog progressDialog) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetworkManager.getInstance().rewriteUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (progressDialog != null) {
				progressDialog.setMax(conn.getContentLength());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n, total = 0;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
					if (progressDialog != null) {
						progressDialog.setProgress(total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
