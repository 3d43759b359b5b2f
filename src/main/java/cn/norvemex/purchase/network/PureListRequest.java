/*
 * Volley request that parses a response body into a Gson tree and, on success, converts each
 * element of the data array into an instance of clazz, passing the resulting List to the
 * ApiCallBack. Each constructor makes the request its own mListener, so the body reaches
 * onResponse, and the request tag goes with every callback. Server-side failures are recognised
 * from status/info or code/msg pairs and reported as a MamaHaoServerError carrying the message.
 */
package cn.norvemex.purchase.network;

import android.content.Context;

import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PureListRequest<T, V extends MamaHaoServerError> extends AbstractRequest<String> implements
        Response.Listener<String> {

    /**
     * Defaults to DefaultMamahaoServerError. The raw Class cast is needed because that literal is
     * not a Class<V>, which makes the assignment unchecked.
     */
    private Class<V> mErrorEntity;

    /**
     * Target type Gson uses for each data element; set once by the constructor.
     */
    private Class<T> clazz;

    public PureListRequest(Context context, int method, String url, ApiCallBack apiCallBack, Class<T> clazz) {
        super(context, method, Constant.URL_BASE + url, apiCallBack);
        this.clazz = clazz;
        mListener = this;
        mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
    }

    public PureListRequest(Context context, int method, String server, String url, ApiCallBack apiCallBack,
                           Class<T> clazz) {
        super(context, method, server + url, apiCallBack);
        this.clazz = clazz;
        mListener = this;
        mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
    }

    public PureListRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz) {
        this(context, Request.Method.POST, url, apiCallBack, clazz);
    }

    public PureListRequest(Context context, String url, ApiCallBack apiCallBack, Class<T> clazz, String myurl) {
        // Sends a POST to myurl as given, without the Constant.URL_BASE prefix.
        super(context, Request.Method.POST, myurl, apiCallBack);
        this.clazz = clazz;
        mListener = this;
        mErrorEntity = (Class<V>) (Class) DefaultMamahaoServerError.class;
    }

    @Override
    public void onResponse(String response) {
        // Serialises results per callback object, so requests sharing an ApiCallBack report to it
        // one at a time.
        synchronized (mApiCallBack) {
            try {
                JsonParser jp = new JsonParser();
                JsonElement responseObject = jp.parse(response);
                // 解析顶层响应对象
                if (responseObject.isJsonObject()) {
                    if (responseObject.getAsJsonObject().has("data")) {
                        // getAsJsonArray throws IllegalStateException when data is not an array,
                        // e.g. an object or a JSON null. The RuntimeException handler then reports
                        // NoConnectionError.
                        JsonArray data = responseObject.getAsJsonObject().get("data").getAsJsonArray();
                        List<T> objList = new ArrayList<T>();
                        // A new Gson is built for each response, and Date fields in T are read
                        // with the yyyy-MM-dd HH:mm:ss pattern. For example,
                        // {"data":[{...},{...}]} yields a two-item list in array order.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Iterator<JsonElement> it = data.iterator();
                        while (it.hasNext()) {
                            JsonElement ele = it.next();
                            T es = gson.fromJson(ele, this.clazz);
                            objList.add(es);
                        }
                        mApiCallBack.onApiOnSuccess(getTag(), objList);
                    } else {
                        // Reached only when data is absent. status "0" is checked first, so a body
                        // with both status "0" and code "0" takes its message from info. A missing
                        // info member throws, which ends as NoConnectionError.
                        if (responseObject.getAsJsonObject().has("status")
                                &&
                                responseObject.getAsJsonObject().get("status").getAsString().equals("0")) {
                            MamaHaoServerError error = new MamaHaoServerError();
                            error.msg = responseObject.getAsJsonObject().get("info").getAsString();
                            mApiCallBack.onApiFailure(getTag(), error, null);
                        } else {
                            if (responseObject.getAsJsonObject().has("code")
                                    &&
                                    responseObject.getAsJsonObject().get("code").getAsString().equals("0")) {
                                MamaHaoServerError error = new MamaHaoServerError();
                                error.msg = responseObject.getAsJsonObject().get("msg").getAsString();
                                mApiCallBack.onApiFailure(getTag(), error, null);
                            } else {
                                // Here data is known to be absent, so get returns null and this
                                // call throws NullPointerException. The RuntimeException handler
                                // reports that as NoConnectionError.
                                JsonArray data = responseObject.getAsJsonObject().get("data").getAsJsonArray();
                                List<T> objList = new ArrayList<T>();
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                Iterator<JsonElement> it = data.iterator();
                                while (it.hasNext()) {
                                    JsonElement ele = it.next();
                                    T es = gson.fromJson(ele, this.clazz);
                                    objList.add(es);
                                }
                                mApiCallBack.onApiOnSuccess(getTag(), objList);
                            }
                        }
                    }
                } else {
                    mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
                }

            } catch (JsonSyntaxException e) {
                // Handlers run narrowest first because JsonSyntaxException and JsonIOException
                // extend JsonParseException, itself a RuntimeException. Parse errors report
                // ParseError, any other runtime failure reports NoConnectionError, and nothing is
                // logged.
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
            } catch (JsonIOException e) {
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
            } catch (JsonParseException e) {
                mApiCallBack.onApiFailure(getTag(), null, MamaHaoError.ParseError);
            } catch (RuntimeException e) {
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
