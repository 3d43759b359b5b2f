/*
 * Volley request that parses a text response body into a Gson tree and reports the outcome to the
 * ApiCallBack given to the constructor. Each constructor sets the request itself as mListener, so
 * the body reaches onResponse. onResponse chooses success or failure from the status, data, code
 * and msg members and sends the request tag with every callback. On success the callback receives
 * the raw data JsonElement, not a typed object.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class JsonElementRequest<V extends MamaHaoServerError> extends AbstractRequest<String> implements Response.Listener<String>{

	
	/**
	 * Every constructor defaults this to DefaultMamahaoServerError. The raw Class cast is needed
	 * because that class literal is not typed as Class<V>, and it makes the assignment unchecked.
	 */
	private Class<V> mErrorEntity;

	public JsonElementRequest(Context context, int method, String url, ApiCallBack apiCallBack) {
		super(context, method, Constant.URL_BASE + url, apiCallBack);
		mListener = this;
		mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
	}

    public JsonElementRequest(Context context, int method, String server, String url, ApiCallBack apiCallBack) {
        super(context, method, server + url, apiCallBack);
        mListener = this;
        mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
    }

    public JsonElementRequest(Context context, String url, ApiCallBack apiCallBack) {
        this(context, Request.Method.POST, url, apiCallBack);
    }

    public JsonElementRequest(Context context, String url, ApiCallBack apiCallBack, String myurl) {
        // myurl is used as the full address, without the Constant.URL_BASE prefix.
        super(context, Request.Method.POST, myurl, apiCallBack);
        mListener = this;
        mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
    }

	@Override
	public void onResponse(String response) {
		// Locks on the callback, so requests that share one ApiCallBack deliver their results to
		// it one at a time.
		synchronized (mApiCallBack) {

			try {
				JsonParser jp = new JsonParser();
				JsonElement responseObject = jp.parse(response);
				// 解析顶层响应对象
				if (responseObject.isJsonObject()) {
						if (responseObject.getAsJsonObject().has("status")) {
							// A status of "1" passes data on as success, and Gson's get gives null
							// when data is absent. Any other status reports NoConnectionError.
							if ("1".equals(responseObject.getAsJsonObject().get("status").getAsString())) {
								mApiCallBack.onApiOnSuccess(getTag(), responseObject.getAsJsonObject().get("data"));
							} else {
								mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
							}
						} else {
							if (responseObject.getAsJsonObject().has("data")) {

								mApiCallBack.onApiOnSuccess(getTag(), responseObject.getAsJsonObject().get("data"));
							} else {
								// With neither status nor data, a code of "0" builds a server
								// error from msg, e.g. {"code":"0","msg":"x"} fails with msg x. If
								// code is missing, get returns null and the NullPointerException
								// ends in the RuntimeException handler as NoConnectionError.
								if (responseObject.getAsJsonObject().get("code").getAsString().equals("0")) {
									MamaHaoServerError error = new MamaHaoServerError();
									error.msg = responseObject.getAsJsonObject().get("msg").getAsString();
									mApiCallBack.onApiFailure(getTag(), error, null);
								} else {
									mApiCallBack.onApiOnSuccess(getTag(), responseObject.getAsJsonObject().get("data"));
								}

							}
						}
				} else {
					mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
				}
			} catch (JsonSyntaxException e) {
				// The handlers run from narrowest to widest. JsonSyntaxException and
				// JsonIOException extend JsonParseException, which extends RuntimeException, so
				// putting a broader catch earlier would not compile. Parse failures report
				// ParseError and other failures report NoConnectionError.
				e.printStackTrace();
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
			} catch (JsonIOException e) {
				e.printStackTrace();
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
            } catch (JsonParseException e) {
				e.printStackTrace();
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
            } catch (RuntimeException e) {
				e.printStackTrace();
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
			} catch (Exception e) {
				e.printStackTrace();
				mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.NoConnectionError);
			}
		}
	}


	public Class<V> getErrorEntity() {
		return mErrorEntity;
	}

	public void setErrorEntity(Class<V> errorEntity) {
		this.mErrorEntity = errorEntity;
	}

}
