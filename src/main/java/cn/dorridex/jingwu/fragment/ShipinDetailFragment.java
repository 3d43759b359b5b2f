/*
 * Shows the title, duration and description of one video in a detail layout, using data the host
 * passes in before display.
 */
package cn.dorridex.jingwu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.domain.ShipinListData;

public class ShipinDetailFragment extends BaseFragment {
	private ShipinListData shipinData;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View viewRoot = View.inflate(getActivity(), R.layout.fragment_shipin_jieshao, null);
		return viewRoot;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	/**
	 * Must be called before the fragment first becomes visible, since onFirstUserVisible reads
	 * shipinData without a null check.
	 */
	public void setShipinData(ShipinListData shipinData) {
		this.shipinData = shipinData;
	}

	@Override
	protected void onFirstUserVisible() {
		super.onFirstUserVisible();
		setText(R.id.tv_title, shipinData.getTitle());
		setText(R.id.tv_time, "时长:" + shipinData.getSc());
		setText(R.id.tv_content, shipinData.getInfo());
	}

	@Override
	protected void processClick(View v) {
	}
}
