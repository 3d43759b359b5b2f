package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * A JsonElementRequest (same status/data/code rules) whose data reaches the ApiCallBack decoded
 * into one clazz with Gson; data that doesn't decode ends as ParseError.
 */
public class BeanRequest<T, V extends MamaHaoServerError> extends JsonElementRequest<V> {

	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		super(context, url, new Decoder<T>(apiCallBack, clazz));
	}

	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz, boolean shouldCache) {
		this(context, url, apiCallBack, clazz);
		setShouldCache(shouldCache);
	}

	/**
	 * The url argument is ignored; myurl is the full address, without URL_BASE.
	 */
	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz, String myurl) {
		super(context, url, new Decoder<T>(apiCallBack, clazz), myurl);
	}

	/** Hands the data on decoded; date fields must use the pattern yyyy-MM-dd HH:mm:ss. */
	private static class Decoder<T> implements ApiCallBack {
		private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		private final ApiCallBack callBack;
		private final Class<T> clazz;

		Decoder(ApiCallBack callBack, Class<T> clazz) {
			this.callBack = callBack;
			this.clazz = clazz;
		}

		@Override
		public void onApiOnSuccess(Object tag, Object data) {
			callBack.onApiOnSuccess(tag, GSON.fromJson((JsonElement) data, clazz));
		}

		@Override
		public void onApiFailure(Object tag, MamaHaoServerError error, MamaHaoError clientError) {
			callBack.onApiFailure(tag, error, clientError);
		}
	}
}
