/*
 * Shows a paged list of entries from the "sptg" endpoint, each with an image, a title and a grid
 * of link icons that open a web view. initView must run before initData, because initData attaches
 * the adapter to listview. requestGoodsDatas gets the page number from pageLoadUtil and queues the
 * request. onResponseSuccess turns each entry's non-empty link fields into ShipinData cells,
 * merges the page into datas through pageLoadUtil and sets the footer. datas is shared by the
 * adapter, the grid click handler and the response handler.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.ShipinTuiguangData;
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

public class ShipinTuiguangActivity extends BaseActivity implements
		FooterListViewUtil.FooterScrollListener, AdapterView.OnItemClickListener {
	private MyListView listview;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shipintuiguang);
		initTitleBar(getString(R.string.shipin_tuiguang),
				Constant.DEFAULT_LEFT_BACK, null);
		listview = (MyListView) findViewById(R.id.listview);
		// Registers this activity with MyListView so reaching the bottom calls onSrollToBottom,
		// which loads the next page.
		listview.setOnMyScrollListener(this, true, true);
	}

	private PageLoadUtil pageLoadUtil;

	/**
	 * Backing list of the outer adapter, filled through pageLoadUtil.handleDatas in
	 * onResponseSuccess and read by row position in the grid click handler.
	 */
	protected List<ShipinTuiguangData> datas;

	/**
	 * One icon cell in an entry's grid: a drawable resource id shown as the icon, the link opened
	 * on tap, and a fixed title.
	 */
	public class ShipinData {
		private int img;

		public ShipinData(int img, String url, String title) {
			this.img = img;
			this.url = url;
			this.title = title;
		}

		public int getImg() {
			return img;
		}

		public void setImg(int img) {
			this.img = img;
		}

		private String url;
		private String title;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	private CommonAdapter<ShipinTuiguangData> adapter;

	@Override
	protected void initData() {
		datas = new ArrayList<ShipinTuiguangData>();
		// Each row binds a nested grid adapter over the entry's ShipinData list, so getShipinDatas
		// must already be set; onResponseSuccess sets it before the page reaches datas.
		adapter = new CommonAdapter<ShipinTuiguangData>(context, datas,
				R.layout.item_shipintuiguang) {

			@Override
			@SuppressWarnings("unchecked")
			public void convert(BaseViewHolder holder,
					ShipinTuiguangData itemData, int position, ViewGroup parent) {
				GridView gridview = (GridView) holder.getView(R.id.gridview);
				gridview.setAdapter(new CommonAdapter<ShipinData>(mContext,
						itemData.getShipinDatas(), R.layout.item_shipin) {

					@Override
					public void convert(BaseViewHolder holder,
							ShipinData itemData, int position, ViewGroup parent) {
						ImageView imgView = (ImageView) holder.getView(R.id.iv_youku);
						imgView.setImageResource(itemData.getImg());
					}
				});
				// position is the outer row index captured from convert and position2 is the grid
				// cell; e.g. row 3, cell 1 opens the url of datas[3].shipinDatas[1] in
				// WebViewActivity with the title bar shown.
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position2, long id) {
						startActivity(new Intent(context, WebViewActivity.class)
								.putExtra("ishowTitlebar", true)
								.putExtra(
										"URI",
										datas.get(position).getShipinDatas()
												.get(position2).getUrl()));
					}
				});

				holder.setImageByUrl(R.id.iv_img, itemData.getEwm(),
						ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_title, itemData.getTit());

				// Lets a tap on this row's large image reach processClick below with this row's
				// item.
				addClickListener(holder.getView(R.id.iv_img), position);
			}

			@Override
			public void processClick(int viewId, ShipinTuiguangData itemData) {
				super.processClick(viewId, itemData);
				saveImgAND(itemData.getEwm());
			}
		};
		listview.setAdapter(adapter);

		pageLoadUtil = new PageLoadUtil(15);
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {
	}

	private final int REQUEST_DATAS = 0;

	/**
	 * updataPage runs first so the p parameter reflects whether this is a refresh or a further
	 * page; only refreshes show the progress bar.
	 */
	private void requestGoodsDatas(boolean isRefresh) {
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<ShipinTuiguangData, MamaHaoServerError> req = new PureListRequest<ShipinTuiguangData, MamaHaoServerError>(
				context, "sptg", this, ShipinTuiguangData.class);
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder()
				.handleSimpleRes(true));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<ShipinTuiguangData> newDatas = (List<ShipinTuiguangData>) data;
			// Skips empty or null links, and the fixed order of checks sets the cell order; e.g.
			// an entry with only getLslink and getTxlink set gets two cells, img_leshi then
			// img_tengxun.
			for (ShipinTuiguangData d : newDatas) {
				List<ShipinData> shipinDatas = new ArrayList<ShipinTuiguangActivity.ShipinData>();
				if (!TextUtils.isEmpty(d.getAqylink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_aiqiyi, d
							.getAqylink(), "爱奇艺"));
				}
				if (!TextUtils.isEmpty(d.getFivesixlink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_wole, d
							.getFivesixlink(), "我了"));
				}
				if (!TextUtils.isEmpty(d.getLslink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_leshi, d
							.getLslink(), "乐视"));
				}
				if (!TextUtils.isEmpty(d.getTdlink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_tudou, d
							.getTdlink(), "土豆"));
				}
				if (!TextUtils.isEmpty(d.getTxlink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_tengxun, d
							.getTxlink(), "腾讯"));
				}
				if (!TextUtils.isEmpty(d.getYktdlink())) {
					shipinDatas.add(new ShipinData(R.drawable.img_youku, d
							.getYktdlink(), "优酷"));
				}
				d.setShipinDatas(shipinDatas);
			}
			// The adapter is notified only after handleDatas has put the new page into datas, so
			// the list redraws from the updated list.
			pageLoadUtil.handleDatas(datas, newDatas);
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
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// The footer goes back to state 1 only when the failed request was not a reset; a
			// failed refresh leaves the footer as it was.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSrollToBottom() {
		// Passes isRefresh false, so the next page loads without the progress bar.
		requestGoodsDatas(false);
	}
}
