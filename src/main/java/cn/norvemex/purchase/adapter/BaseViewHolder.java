/*
 * Used by CommonAdapter.getView. A null convertView inflates the layout and stores the new holder
 * in the view's tag. A recycled view gives back the holder stored there, so each holder lives as
 * long as its row view. getView looks up each child id once and serves later calls from mViews.
 * The setters return this so calls can chain.
 */
package cn.norvemex.purchase.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holder of one row: kept in the row view's tag, it caches the row's child views by id.
 */
public class BaseViewHolder {
	/**
	 * The cache is keyed by view id. An id that is not found is stored as null and looked up again
	 * on the next call.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get recover this holder when the row is recycled.
		mConvertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row's holder. */
	public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new BaseViewHolder(context, parent, layoutId);
		}
		// This assumes convertView was made here with the same layout id.
		return (BaseViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked. If the caller's variable type does not match the view, a
		// ClassCastException is thrown where the result is assigned.
		return (V) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public BaseViewHolder setImageByUrl(int viewId, String url, DisplayImageOptions options) {
		ImageView iv = getView(viewId);
		ImageLoader.getInstance().displayImage(url, iv, options);
		return this;
	}
}
