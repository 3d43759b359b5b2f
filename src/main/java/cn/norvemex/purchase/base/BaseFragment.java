package cn.norvemex.purchase.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;

/**
 * Base of the fragments: initView returns the root view, initData runs once the activity is
 * created, and onFirstUserVisible runs once, when the fragment is first shown to the user (in a
 * ViewPager when its page becomes current, otherwise right after initData). Requests made with the
 * fragment as callback report to onResponseSuccess / onResponseFailure.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, AbstractRequest.ApiCallBack {

	protected BaseActivity baseActivity;
	protected Context context;
	private View rootView;
	private boolean prepared;
	private boolean firstVisibleDone;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = (BaseActivity) activity;
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = initView(inflater, container);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
		prepared = true;
		checkFirstVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		checkFirstVisible();
	}

	private void checkFirstVisible() {
		if (prepared && !firstVisibleDone && getUserVisibleHint()) {
			firstVisibleDone = true;
			onFirstUserVisible();
		}
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container);

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void processClick(View v);

	/** Called once, when the fragment is first visible to the user. */
	protected void onFirstUserVisible() {
	}

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	protected View findView(int id) {
		return rootView.findViewById(id);
	}

	protected TextView findTextView(int id) {
		return (TextView) findView(id);
	}

	protected void setText(int id, String s) {
		findTextView(id).setText(s);
	}

	@Override
	public void onApiOnSuccess(Object tag, Object data) {
		onResponseSuccess((ReqTag) tag, data);
	}

	@Override
	public void onApiFailure(Object tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		onResponseFailure((ReqTag) tag, error, clientError);
	}

	protected void onResponseSuccess(ReqTag tag, Object data) {
		baseActivity.hideProgressBar(this);
	}

	/** With handleSimpleRes the user sees the server's message, or a network error. */
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		baseActivity.hideProgressBar(this);
		if (tag.isHandleSimpleRes()) {
			baseActivity.showToast(error != null && !TextUtils.isEmpty(error.msg) ? error.msg
					: getString(R.string.core_network_error));
		}
	}
}
