package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Decodes the response's data into one clazz with Gson, by the rules of JsonElementRequest: a status
 * decides alone ("1" success, else NoConnectionError); without it data is success; without both,
 * code "0" is a server error with msg, any other code success with null.
 */
public class BeanRequest<T, V extends MamaHaoServerError> extends AbstractRequest<String> implements
		Response.Listener<String> {

	private final Class<T> clazz;

	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz) {
		this(context, url, apiCallBack, clazz, false);
	}

	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz, boolean shouldCache) {
		this(context, apiCallBack, clazz, Constant.URL_BASE + url);
		setShouldCache(shouldCache);
	}

	/**
	 * The url argument is ignored; myurl is the full address, without URL_BASE.
	 */
	public BeanRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz, String myurl) {
		this(context, apiCallBack, clazz, myurl);
	}

	private BeanRequest(Context context, ApiCallBack apiCallBack, Class<T> clazz, String fullUrl) {
		super(context, Request.Method.POST, fullUrl, apiCallBack);
		this.clazz = clazz;
		mListener = this;
	}

	@Override
	public void onResponse(String response) {
		// Responses delivered to the same ApiCallBack are handled one at a time.
		synchronized (mApiCallBack) {
			try {
				JsonElement root = new JsonParser().parse(response);
				if (!root.isJsonObject()) {
					mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
					return;
				}
				JsonObject obj = root.getAsJsonObject();
				if (obj.has("status")) {
					if ("1".equals(obj.get("status").getAsString())) {
						mApiCallBack.onApiOnSuccess(getTag(), decode(obj.get("data")));
					} else {
						mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
					}
				} else if (obj.has("data")) {
					mApiCallBack.onApiOnSuccess(getTag(), decode(obj.get("data")));
				} else if (obj.get("code").getAsString().equals("0")) {
					// A missing code throws NullPointerException, which ends as NoConnectionError.
					MamaHaoServerError error = new MamaHaoServerError();
					error.msg = obj.get("msg").getAsString();
					mApiCallBack.onApiFailure(getTag(), error, null);
				} else {
					mApiCallBack.onApiOnSuccess(getTag(), null);
				}
			} catch (JsonParseException e) {
				// Also covers JsonSyntaxException and JsonIOException.
				e.printStackTrace();
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
			}
		}
	}

	/** Date fields must use the pattern yyyy-MM-dd HH:mm:ss. */
	private T decode(JsonElement data) {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data, clazz);
	}
}
