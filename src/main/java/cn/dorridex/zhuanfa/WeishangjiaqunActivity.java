/*
 * Shows a paged list of WeChat entries, each with QR-code images, area, WeChat id and title, plus
 * a button that saves the QR image and then opens WeChat. The isHufen intent extra is read in
 * initView before initData runs. It picks the title, the button label and which request name,
 * "wxgr" or "wxq", is fetched. Pages are requested on start and on each onSrollToBottom.
 * onResponseSuccess hands them to PageLoadUtil with datas before refreshing the adapter.
 */
package cn.dorridex.zhuanfa;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.WeixinQunData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileDownloadListener;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeishangjiaqunActivity extends BaseActivity 
implements FooterListViewUtil.FooterScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Set once from the intent in initView; convert and requestGoodsDatas read it later, so
	 * initView has to run before initData.
	 */
	private boolean isHufen;

	// 数据对象定义成成员变量
	protected List<WeixinQunData> datas;
	private final int REQUEST_DATAS = 0;
	private MyListView listview;
	private CommonAdapter<WeixinQunData> adapter;
	private PageLoadUtil pageLoadUtil;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_weishangjiaqun);
		isHufen = getIntentExtra("isHufen", false);
		initTitleBar(isHufen?"微商互粉":"微商加群", Constant.DEFAULT_LEFT_BACK, null);

		listview = (MyListView) findViewById(R.id.listview);
		listview.setOnMyScrollListener(this, true, true);
		
	}

	@Override
	protected void initData() {
		datas = new ArrayList<WeixinQunData>();
		adapter = new CommonAdapter<WeixinQunData>(context, datas,R.layout.item_weishangjiaqun) {

			@Override
			public void convert(BaseViewHolder holder, WeixinQunData itemData, int position, ViewGroup parent) {
				// Both image views load the same getEwm URL.
				holder.setImageByUrl(R.id.iv_img, itemData.getEwm(),ImageUtils.imgOptionsBig);
				holder.setImageByUrl(R.id.iv_code, itemData.getEwm(),ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_province, itemData.getArea());
				holder.setText(R.id.tv_wx,"微信号："+ itemData.getWx());
				holder.setText(R.id.tv_title, itemData.getTitle());
				// Only this mode relabels the button; otherwise the layout's own text stays.
				if(isHufen){
					holder.setText(R.id.bt_save_code,"添加好友");
				}
				addClickListener(holder.getView(R.id.bt_save_code),position);
			}

			@Override
			public void processClick(int viewId, WeixinQunData itemData) {
				super.processClick(viewId, itemData);
				switch (viewId) {
				case R.id.bt_save_code:
					// The QR image is fetched through saveImgAND, and WeChat is opened only from
					// its finish callback, so the launch follows the save.
					saveImgAND(itemData.getEwm(),new FileDownloadListener(){

						@Override
						public void onDownloadFinish(File[] files) {
							// 保存二维码后打开微信
							try {
								Intent intent = new Intent();
								// Targets WeChat's launcher activity by explicit component. If
								// that component is absent, startActivity throws
								// ActivityNotFoundException, which the empty catch swallows, so
								// the tap does nothing further.
								intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
								intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setAction("android.intent.action.VIEW");
								context.startActivity(intent);
							} catch (Exception e) {
								
							}
						}});
					break;

				}
			}
			
		};
		listview.setAdapter(adapter);
		pageLoadUtil = new PageLoadUtil(10);
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {
	}
	
	private void requestGoodsDatas(boolean isRefresh) {
		// Page state is updated before its current page goes into the p parameter; only a refresh
		// shows the progress bar.
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<WeixinQunData, MamaHaoServerError> req = new PureListRequest<WeixinQunData, MamaHaoServerError>(
				context, isHufen?"wxgr":"wxq", this, WeixinQunData.class);
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		addRequestQueue(req, REQUEST_DATAS,new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<WeixinQunData> newDatas = (List<WeixinQunData>) data;
				// The new page and the shared datas list go to PageLoadUtil, and the adapter shows
				// the result after notifyDataSetChanged below.
				pageLoadUtil.handleDatas(datas, newDatas);
			// Footer state 1 while more pages are expected, 2 once the last one has arrived.
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// A failed load that is not a reset puts the footer back into state 1, as when more
			// data remains.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSrollToBottom() {
		// Reaching the bottom fetches the next page without a progress bar.
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
