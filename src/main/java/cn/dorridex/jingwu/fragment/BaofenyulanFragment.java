/*
 * Shows a countdown list of entries fetched in one request: pinned entries whose remaining seconds
 * tick down, and unpinned ones that never expire. The fragment sets up its list view when created,
 * but builds the data list, adapter and page helper only the first time it becomes visible, then
 * issues the request. Each successful response merges top and bottom entries into the shared datas
 * list, publishes a random image and a title to static fields of BaofenyulanActivity, and starts a
 * one-second timer. The timer and the response handler both change datas on the UI thread, and
 * onDestroy cancels the timer.
 */
package cn.dorridex.jingwu.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.dorridex.zhuanfa.BaofenyulanActivity;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.BaofenDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.BaofenYulanData;
import cn.norvemex.purchase.domain.BaofenYulanDatas;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import scanningcode.app.zxing.decoding.RGBLuminanceSource;

public class BaofenyulanFragment extends BaseFragment implements FooterListViewUtil.FooterScrollListener {

	private MyListView listview;
	private final int REQUEST_DATAS = 0;
	protected List<BaofenYulanData> datas;
	private CommonAdapter<BaofenYulanData> adapter;
	private PageLoadUtil pageLoadUtil;
	/**
	 * Sent as the "type" request parameter, so the host must set it before the fragment first
	 * becomes visible.
	 */
	public int type;
	/**
	 * Created once by startBannerTimer and cancelled in onDestroy; null means no countdown is
	 * running.
	 */
	private Timer timer;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View viewRoot = View.inflate(getActivity(), R.layout.activity_shipintuiguang, null);
		return viewRoot;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		findView(R.id.title_bar).setVisibility(View.GONE);
		listview = (MyListView) findView(R.id.listview);
		// Scroll-to-bottom events arrive in onSrollToBottom, which asks for more data.
		listview.setOnMyScrollListener(this, true, true);
	}

	@Override
	protected void onFirstUserVisible() {
		super.onFirstUserVisible();

		// initlistview
		datas = new ArrayList<BaofenYulanData>();
		// The adapter wraps datas itself, so every later change to that list shows after
		// notifyDataSetChanged.
		adapter = new CommonAdapter<BaofenYulanData>(context, datas, R.layout.item_baofenyulan) {

			@Override
			public void convert(BaseViewHolder holder, final BaofenYulanData itemData, final int position,
					ViewGroup parent) {
				holder.setImageByUrl(R.id.iv_img, itemData.getTxpic(), ImageUtils.imgOptionsSmall);
				holder.setText(R.id.tv_title, itemData.getWxname());
				holder.setText(R.id.tv_sub_title, itemData.getTitle());
				// A time of -10 marks an unpinned entry and gives an empty label; any other value
				// is shown as remaining seconds, so 5 gives "置顶剩余:5秒".
				holder.setText(R.id.tv_time,
						itemData.getTime() == -10 ? "" : "置顶剩余:" + itemData.getTime() + "秒");
				// Taps on the add button come back through processClick below with this row's
				// item.
				addClickListener(holder.getView(R.id.bt_add), position);
			}

			@Override
			public void processClick(int viewId, BaofenYulanData itemData) {
				super.processClick(viewId, itemData);

				// An item with an empty pic ignores the tap; otherwise its pic goes into the
				// dialog entity.
				if (!TextUtils.isEmpty(itemData.getPic())) {
					new BaofenDialog(BaofenyulanFragment.this.context,
							new YesOrNoDialogEntity(itemData.getPic(), null, null),
							new BaofenDialog.OnYesOrNoDialogClickListener() {

								@Override
								public void onYesOrNoDialogClick(final BaofenDialog.YesOrNoType yesOrNoType) {
									switch (yesOrNoType) {
									default:
										break;
									}
								}
							}).show();
				}
			}
		};
		listview.setAdapter(adapter);
		// Must exist before requestGoodsDatas, which updates its page state first.
		pageLoadUtil = new PageLoadUtil(100);

		requestGoodsDatas(true);

	}

	private void requestGoodsDatas(boolean isRefresh) {
		// A refresh shows the progress bar; a load-more shows none.
		pageLoadUtil.updataPage(isRefresh);

		if (isRefresh) {
			baseActivity.showProgressBar(this);
		}
		final BeanRequest<BaofenYulanDatas, MamaHaoServerError> req;

		req = new BeanRequest<BaofenYulanDatas, MamaHaoServerError>(context, "sptg", this, BaofenYulanDatas.class,
				"http://server.example/Bf/bfyl");
		// cid identifies the device to the server.
		req.setParam("type", "" + type);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		baseActivity.addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// Top entries are added first, then bottom entries, so pinned items lead the list.
			final List<BaofenYulanData> newDatas = new ArrayList<BaofenYulanData>();
			BaofenYulanDatas ds = (BaofenYulanDatas) data;
			if (ds.getTop() != null && ds.getTop().size() > 0) {
				newDatas.addAll(ds.getTop());
			}
			if (ds.getBottom() != null && ds.getBottom().size() > 0) {
				newDatas.addAll(ds.getBottom());
				// Bottom items get time -10, so the timer never counts them down or removes them
				// and their rows show no countdown.
				for (BaofenYulanData item : ds.getBottom()) {
					item.setTime("-10");
				}
			}
			// Footer state 1 is kept while more data is judged to exist, and state 2 is set
			// otherwise.
			pageLoadUtil.handleDatas(datas, newDatas);
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}

			// 生成随机图片url
			if (!datas.isEmpty()) {
				// Picks one entry at random; with three entries nextInt(3) yields 0, 1 or 2. The
				// empty check matters because nextInt(0) throws.
				BaofenyulanActivity.imgUrl = datas.get(new Random().nextInt(datas.size())).getTxpic();
			}

			if(!TextUtils.isEmpty(ds.getPtname()))
			{
			BaofenyulanActivity.title=ds.getPtname();
			}
			
			// Pinned entries that arrive with zero seconds left are dropped before they are shown.
			for (Iterator<BaofenYulanData> it = datas.iterator(); it.hasNext();) {
				BaofenYulanData item = it.next();
				if (item.getTime() == 0) {
					it.remove();
				}
			}
			adapter.notifyDataSetChanged();

			// Only the first response creates the timer; later responses leave the running one in
			// place.
			startBannerTimer();

			break;

		}

	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		// The footer is restored only when pageLoadUtil reports that the failed request was not a
		// reset.
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// 加载失败将footerview换回原来的showmore
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		}
	}

	private Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			InputStream in;
			in = myFileUrl.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public Result scanImage(Bitmap scanBitmap) {
		Result result = null;
		if (scanBitmap != null) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			

			try {
				result = new MultiFormatReader().decode(binaryBitmap, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void processClick(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSrollToBottom() {
		// Loads with isRefresh false, so no progress bar is shown.
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Ticks start one second after the call and repeat every second on the Timer's own thread.
	 */
	private void startBannerTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// The list and adapter are touched only on the UI thread, which is why the
					// work is posted here instead of being done on the Timer thread.
					baseActivity.runOnUiThread(new Runnable() {
						public void run() {

							// Only values of 1 or more are decremented, so 0 and -10 stay as they
							// are; an entry at 3 reaches 0 after three ticks.
							for (BaofenYulanData d : datas) {
								long t = d.getTime() - 1;
								if (t >= 0) {
									d.setTime("" + t);
								}
							}
							// Removal uses the iterator because removing from datas inside a
							// for-each loop throws ConcurrentModificationException.
							for (Iterator<BaofenYulanData> it = datas.iterator(); it.hasNext();) {
								BaofenYulanData item = it.next();
								if (item.getTime() == 0) {
									it.remove();
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}, 1000, 1000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks so no runnable touches the list after the fragment is
		// destroyed; nulling lets a new timer start if startBannerTimer runs again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
