package cn.norvemex.purchase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.norvemex.purchase.utils.SharedPreference;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * Holds the app's Volley queue. Every URL goes through rewriteUrl: when the preference "server"
 * holds an address such as http://127.0.0.1:8765, it replaces the URL's scheme and host (and port).
 */
public class NetworkManager {
	private static final NetworkManager instance = new NetworkManager();
	private Context context;
	private RequestQueue requestQueue;

	/** The current connection: getNetWorkType() is 0 for none, 4 for WiFi, 1 for any other. */
	public static class NetworkState {
		private final int netWorkType;

		NetworkState(int netWorkType) {
			this.netWorkType = netWorkType;
		}

		public int getNetWorkType() {
			return netWorkType;
		}
	}

	public static NetworkManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		requestQueue = Volley.newRequestQueue(this.context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return NetworkManager.this.rewriteUrl(originalUrl);
			}
		}));
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/** The URL with scheme and host replaced by the "server" preference; unchanged when it is empty. */
	public String rewriteUrl(String url) {
		String server = SharedPreference.getString(context, "server");
		if (TextUtils.isEmpty(server)) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/?#]*", Matcher.quoteReplacement(server));
	}

	/**
	 * Lowercase hex MD5 of the params sorted by key, without any "token", joined as k1=v1&k2=v2.
	 */
	public String getPostToken(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"token".equals(e.getKey())) {
				sb.append('&').append(e.getKey()).append('=').append(e.getValue());
			}
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.substring(Math.min(1, sb.length())).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public NetworkState getNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return new NetworkState(0);
		}
		return new NetworkState(info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1);
	}
}
