/*
 * Lets the user post a comment on the video held by the host VideoDescActivity, and fetches that
 * video's comments when created. Both requests read the video id from the host activity, so the
 * fragment works only inside VideoDescActivity. The submit button's text goes through processClick
 * to requestSubmit, and a successful post shows a toast.
 */
package cn.dorridex.jingwu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorridex.zhuanfa.VideoDescActivity;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.ShipinLiuyanData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;

public class ShipinPinglunFragment extends BaseFragment {
	private final int REQUEST_DATA = 1;
	private final int REQUEST_SUBMIT = 2;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View viewRoot = View.inflate(getActivity(), R.layout.fragment_shipinpinglun, null);
		return viewRoot;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// Clicks on the submit button reach processClick through this fragment's listener.
		findView(R.id.bt_submit).setOnClickListener(this);

		requestDatas();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			CharSequence str = findTextView(R.id.et_tiwen).getText();
			// The check runs on the trimmed text, so whitespace-only text is refused too.
			if (TextUtils.isEmpty(str.toString().trim())) {
				baseActivity.showToast(getString(R.string.please_input_text));
			} else {
				requestSubmit(str.toString().trim());
			}
			break;
		}
	}

	private void requestDatas() {

		baseActivity.showProgressBar(this);
		BeanRequest<ShipinLiuyanData, MamaHaoServerError> req = new BeanRequest<ShipinLiuyanData, MamaHaoServerError>(
				context, "liuyan", this, ShipinLiuyanData.class);
		// The cast throws ClassCastException if the host is any other activity.
		req.setParam("id", ((VideoDescActivity) baseActivity).shipinData.getId());
		baseActivity.addRequestQueue(req, REQUEST_DATA);

	}

	private void requestSubmit(String con) {

		baseActivity.showProgressBar(this);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "tjly", this);
		// cid names the device, lesid the video and mes the trimmed comment text.
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("lesid", ((VideoDescActivity) baseActivity).shipinData.getId());
		req.setParam("mes", con);
		baseActivity.addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATA:
			break;
		case REQUEST_SUBMIT:
			// The toast confirms the post, and the input field keeps its text.
			baseActivity.showToast(getString(R.string.submit_ok));
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}
}
