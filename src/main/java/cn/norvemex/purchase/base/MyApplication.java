/*
 * Process-wide holder: onCreate stores the instance and sets up NetworkManager and the image
 * loader. getInstance returns null before onCreate has run. The activation state and the city list
 * are kept only in memory and are lost with the process. The device id is kept in the preferences
 * instead.
 */
package cn.norvemex.purchase.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.norvemex.purchase.domain.ProvinceData;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.utils.SharedPreference;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class MyApplication extends Application {
	private static MyApplication instance;

	/** Activation state from the licence server; "1" means activated. */
	private String state;
	private List<ProvinceData> cityDatas;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// NetworkManager is set up first because the image downloader below calls its rewriteUrl.
		NetworkManager.getInstance().init(this);
		// Images load through the same "server" setting as the requests.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(NetworkManager.getInstance().rewriteUrl(imageUri), extra);
					}
				}).build());
	}

	/** This install's id: a UUID made on first use and kept in the preferences. */
	public String getDeviceId(Context context) {
		String id = SharedPreference.getString(context, "device_id");
		// A missing or empty id gets a new UUID, which is saved. Later calls return that id until
		// the preferences are cleared.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			SharedPreference.saveToSP(context, "device_id", id);
		}
		return id;
	}

	/** The activation check. */
	public boolean isUserLogin() {
		// A null or unset state counts as not activated.
		return "1".equals(state);
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCityDatas(List<ProvinceData> cityDatas) {
		this.cityDatas = cityDatas;
	}
}
