/*
 * Lists video items in pages for the category given by the "id" intent extra, under the title
 * taken from the "title" extra. Each page is requested with the id and the page number p, then
 * handed with datas to PageLoadUtil, and judgeHasMoreData on the new page decides the footer
 * state. Scrolling to the bottom fetches the next page. Tapping a row or its listen button opens
 * VideoDescActivity with that item's id.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.ShipinListData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ShipinKechengActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener,
		AdapterView.OnItemClickListener {

	private MyListView listview;
	protected List<ShipinListData> datas;
	private CommonAdapter<ShipinListData> adapter;
	private PageLoadUtil pageLoadUtil;
	private final int REQUEST_DATAS = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shipintuiguang);
		initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
		listview = (MyListView) findViewById(R.id.listview);
		listview.setOnMyScrollListener(this, true, true);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		datas = new ArrayList<ShipinListData>();
		adapter = new CommonAdapter<ShipinListData>(context, datas,
				R.layout.item_shipin_list) {
			@Override
			public void convert(BaseViewHolder holder, ShipinListData itemData,
					int position, ViewGroup parent) {
				// The image loads from the item's URL with the big-image display options.
				holder.setImageByUrl(R.id.iv_img, itemData.getImage_url(), ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_title, itemData.getTitle());
				holder.setText(R.id.tv_content, itemData.getSc());
				addClickListener(holder.getView(R.id.bt_listen_now), position);
			}

			@Override
			public void processClick(int viewId, ShipinListData itemData) {
				// viewId is not checked, so any view registered through addClickListener opens the
				// detail screen; only bt_listen_now is registered in convert.
				super.processClick(viewId, itemData);
				startActivity(new Intent(ShipinKechengActivity.this.context,VideoDescActivity.class).putExtra("id", itemData.getId()));
			}
		};
		listview.setAdapter(adapter);
		// Created before the first request, because requestGoodsDatas reads its current page.
		pageLoadUtil = new PageLoadUtil(100);
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {

	}

	private void requestGoodsDatas(boolean isRefresh) {
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<ShipinListData, MamaHaoServerError> req = new PureListRequest<ShipinListData, MamaHaoServerError>(
				context, "lists",
				ShipinKechengActivity.this, ShipinListData.class);
		// Parameters are set on the request rather than written into the URL. p carries the page
		// chosen by updataPage above.
		req.setParam("id", getIntentExtra("id"));
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		addRequestQueue(req, REQUEST_DATAS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<ShipinListData> newDatas = (List<ShipinListData>) data;
			pageLoadUtil.handleDatas(datas, newDatas);
			// The footer choice comes from judgeHasMoreData on the new page: state 1 when it
			// reports more data, otherwise state 2.
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}

			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag,
			MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// A failed load puts the footer back to state 1 unless isResetData reports true.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Goes to the same destination as the listen button, keyed by the clicked item's id.
		startActivity(new Intent(context,VideoDescActivity.class).putExtra("id", datas.get(position).getId()));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onSrollToBottom() {
		// A bottom scroll loads the next page without showing the progress bar.
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
