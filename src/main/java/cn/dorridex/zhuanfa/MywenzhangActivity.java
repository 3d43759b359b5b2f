/*
 * Shows the articles tied to this device's id, built from two server lists: a paged one whose
 * items are tagged type "2", and an unpaged one tagged type "1" that is fetched only after the
 * first page of a refresh has been handled. Each row shows an image, a title and a review-state
 * label, and opens AnliDetailActivity when tapped. A row can be deleted after a confirm dialog:
 * the chosen item is kept in currentData, its id and type go to the server, and on success that
 * object is removed from the list. All answers come back through onResponseSuccess and
 * onResponseFailure, routed by request id.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.MywenzhangData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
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

public class MywenzhangActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener,AdapterView.OnItemClickListener{
	private CommonAdapter<MywenzhangData> adapter;
	protected List<MywenzhangData> datas;
	private MyListView listview;
	private PageLoadUtil pageLoadUtil;
	/**
	 * Item picked for deletion; it is read both to build the delete URL and, on success, to find
	 * the row to remove.
	 */
	private MywenzhangData currentData;
	/**
	 * Request ids passed to addRequestQueue and read back through tag.getReqId() to route each
	 * response, so each must differ from the others.
	 */
	private final int REQUEST_DATAS = 0;
	private final int REQUEST_DATAS2 = 1;
	private final int REQUEST_DELETE = 2;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_shipintuiguang);
		initTitleBar(getString(R.string.my_wenzhang),Constant.DEFAULT_LEFT_BACK, null);
		listview = (MyListView) findViewById(R.id.listview);
		// Registers this activity as the footer scroll listener, so reaching the bottom calls
		// onSrollToBottom.
		listview.setOnMyScrollListener(this, true, true);
	}

	@Override
	protected void initData() {
		datas = new ArrayList<MywenzhangData>();
		adapter = new CommonAdapter<MywenzhangData>(context, datas, R.layout.item_wenzhang_list) {
			@Override
			public void convert(BaseViewHolder holder, final MywenzhangData itemData, int position,ViewGroup parent) {
				holder.setImageByUrl(R.id.iv_img, itemData.getImg(),ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_title, itemData.getTitle());
				TextView tv = (TextView) holder.getView(R.id.tv_state);
				// State "1" shows the approved label in blue and "2" the rejected label in red;
				// any other value, null included, falls to the pending label, since equals is
				// called on the literal.
				if ("1".equals(itemData.getState())) {
					tv.setText("审核通过");
					tv.setTextColor(Color.parseColor("#01BAF2"));
				}else if ("2".equals(itemData.getState())) {
					tv.setText("审核未通过");
					tv.setTextColor(Color.parseColor("#ff2640"));
				}else{
					tv.setText("正在审核");
					tv.setTextColor(Color.parseColor("#ff2640"));
				}
				holder.getView(R.id.bt_delete).setVisibility(View.VISIBLE);
				// Both the delete button and the row body are registered with the row position,
				// and processClick below then gets the clicked view id and the item.
				addClickListener(holder.getView(R.id.bt_delete), position);
				addClickListener(holder.getView(R.id.rl_out), position);
			}
			
			@Override
			public void processClick(int viewId, final MywenzhangData itemData) {
				super.processClick(viewId, itemData);
				switch (viewId) {
				case R.id.bt_delete:
					new YesOrNoDialog(MywenzhangActivity.this.context, new YesOrNoDialogEntity("是否确认删除", "取消", "删除"),
							new YesOrNoDialog.OnYesOrNoDialogClickListener() {
								@Override
								public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
									switch (yesOrNoType) {
									case BtnOk:
										// currentData must be set before requestDelete, which
										// reads its type for the URL, and the success handler
										// removes this same object.
										currentData = itemData;
										requestDelete(itemData.getId());
										break;
									default:
										break;
									}
								}
							}).show();
					break;
				case R.id.rl_out:
					// Sharing is allowed only for approved articles (state "1"), and the same URL
					// goes under both "shareUrl" and "URI".
					startActivity(new Intent(MywenzhangActivity.this.context, AnliDetailActivity.class)
					.putExtra("shareUrl", itemData.getUrl())
					.putExtra("URI", itemData.getUrl())
					.putExtra("shouldShare", "1".equals(itemData.getState()))
					.putExtra("title", itemData.getTitle())
					.putExtra("image", itemData.getImg())
					.putExtra("ishowTitlebar", true)
					.putExtra("shouldHideBt", true));
					break;
				}
			}
		};
		listview.setAdapter(adapter);
		pageLoadUtil = new PageLoadUtil(100);
		// The first load is a refresh, so the progress bar is shown, and the unpaged list follows
		// from the success or failure handler.
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {
		
	}

	
	private void requestGoodsDatas(boolean isRefresh) {
		// The page counter is updated for this call before getCurrentPage is read into the "p"
		// parameter.
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<MywenzhangData, MamaHaoServerError> req = new PureListRequest<MywenzhangData, MamaHaoServerError>(
				context, "bition", this, MywenzhangData.class,"http://app.example/index.php/Home/Ios/bitinew/userid/"+MyApplication.getInstance().getDeviceId(context));
		// The device id is sent both at the end of the endpoint path and as the "userid"
		// parameter.
		req.setParam("userid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		this.addRequestQueue(req,REQUEST_DATAS);
	}
	
	/**
	 * The unpaged list uses its own endpoint, with no page parameter and no progress bar, and its
	 * items are appended to whatever the list holds when the answer arrives.
	 */
	private void requestGoodsDatas2() {
		PureListRequest<MywenzhangData, MamaHaoServerError> req = new PureListRequest<MywenzhangData, MamaHaoServerError>(
				context, "bition", this, MywenzhangData.class,"http://app.example/index.php/Home/Ios/biti/userid/"+MyApplication.getInstance().getDeviceId(context));
		req.setParam("userid", MyApplication.getInstance().getDeviceId(context));
		this.addRequestQueue(req,REQUEST_DATAS2);
	}
	
	private void requestDelete(String id) {
		showProgressBar(null);
		// Both the item's id and the type set on load ("2" for paged items, "1" for the others) go
		// into the path, so items from either list are deleted through one endpoint.
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "tjmp", this, "http://app.example/index.php/Home/Ios/deletebitinew/userid/"+MyApplication.getInstance().getDeviceId(context)+"/id/"+id+"/type/"+currentData.getType());
		req.setParam("userid", MyApplication.getInstance().getDeviceId(context));
		this.addRequestQueue(req,REQUEST_DELETE,new ReqTag.Builder().handleSimpleRes(true));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(context, AnliDetailActivity.class)
		.putExtra("shareUrl", datas.get(position).getUrl())
		.putExtra("URI", datas.get(position).getUrl())
		.putExtra("shouldShare", "1".equals(datas.get(position).getState()))
		.putExtra("title", datas.get(position).getTitle())
		.putExtra("image", datas.get(position).getImg())
		.putExtra("ishowTitlebar", true));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onSrollToBottom() {
		// Reaching the footer asks only for the next page of the paged list, while the unpaged
		// list is loaded once per refresh.
		requestGoodsDatas(false);
	}
	
	@Override
	public void onResponseSuccess(ReqTag tag , Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<MywenzhangData> newDatas = (List<MywenzhangData>) data;
			for (MywenzhangData item : newDatas) {
				// This type is what requestDelete later sends for these items.
				item.setType("2");
			}
			pageLoadUtil.handleDatas(datas, newDatas);
			// the refresh clears datas, so the second list is asked for only now
			if (pageLoadUtil.isResetData()) requestGoodsDatas2();
			// Footer state 1 is set while more pages may follow, and 2 once this page shows that
			// none remain.
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_DATAS2:
			newDatas = (List<MywenzhangData>) data;
			for (MywenzhangData item : newDatas) {
				item.setType("1");
			}
			// These items are appended after the first page, and later pages merged by handleDatas
			// come after them.
			datas.addAll(newDatas);
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_DELETE:
			// remove(Object) drops the first element equal to currentData; if none matches, the
			// list is unchanged and is redrawn anyway.
			datas.remove(currentData);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// A failed next page puts the footer back to state 1, the state used when more pages
			// remain; a failed refresh still fetches the unpaged list, so those items can show.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			} else {
				requestGoodsDatas2();
			}
			break;
		}
	}
}
