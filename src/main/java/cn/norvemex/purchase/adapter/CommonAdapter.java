package cn.norvemex.purchase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list: each row is inflated from one layout and filled by convert. Views
 * passed to addClickListener report their clicks to processClick with the row's item.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = BaseViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, getItem(position), position, parent);
		return holder.getConvertView();
	}

	public abstract void convert(BaseViewHolder holder, T itemData, int position, ViewGroup parent);

	/** A click on view calls processClick(view id, item at position). */
	public void addClickListener(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processClick(v.getId(), getItem(position));
			}
		});
	}

	/** Subclasses override this (calling super) to handle clicks of views given to addClickListener. */
	public void processClick(int viewId, T itemData) {
	}
}
