package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's requests: parameters sent as a POST form, the body read as a UTF-8 string and
 * handed to mListener; transport errors go to mApiCallBack as a MamaHaoError.
 */
public abstract class AbstractRequest<T> extends Request<T> {

	/** The app's view of a failed request. */
	public enum MamaHaoError {
		NoConnectionError, TimeoutError, ServerError, ParseError
	}

	/** Receives the outcome of a request, with the request's tag (a ReqTag). */
	public interface ApiCallBack {
		void onApiOnSuccess(Object tag, Object data);

		void onApiFailure(Object tag, MamaHaoServerError error, MamaHaoError clientError);
	}

	protected Response.Listener<T> mListener;
	protected ApiCallBack mApiCallBack;
	private final Map<String, String> params = new HashMap<String, String>();

	public AbstractRequest(Context context, int method, String url, ApiCallBack apiCallBack) {
		super(method, url, null);
		mApiCallBack = apiCallBack;
		// No retry, so a submit is never sent twice; uploads may take a while.
		setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		setShouldCache(false);
	}

	/** A null value is not sent (Volley's form body can't encode it). */
	public void setParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public Map<String, String> getParam() {
		return params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, "UTF-8");
			return Response.success((T) body, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new com.android.volley.ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		MamaHaoError e = MamaHaoError.NoConnectionError;
		if (error instanceof com.android.volley.ParseError) {
			e = MamaHaoError.ParseError;
		} else if (error instanceof TimeoutError) {
			e = MamaHaoError.TimeoutError;
		} else if (error instanceof ServerError) {
			e = MamaHaoError.ServerError;
		}
		mApiCallBack.onApiFailure(getTag(), null, e);
	}
}
