/*
 * Lists QQ group entries page by page, optionally narrowed to an area chosen in a
 * ChoiceAddressDialog opened from the province bar. A pick reaches onCallBack, which strips region
 * suffixes and stores province and city; if either changed, it reloads from the first page with an
 * "area" parameter. Each row shows the group's QR image, area, QQ number, title, content and tag
 * badges. The save-code handler downloads the QR image on a worker thread and decodes it with
 * ZXing. Back on the UI thread it opens the decoded text as a URI through joinQQGroup.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.domain.WeixinQunData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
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
import java.util.List;

import scanningcode.app.zxing.decoding.RGBLuminanceSource;

public class QQhufenActivity extends BaseActivity implements 
	FooterListViewUtil.FooterScrollListener,AdapterView.OnItemClickListener,ChoiceAddressDialog.OnForResultCallBack{
	private CommonAdapter<WeixinQunData> adapter;
	protected List<WeixinQunData> datas;
	private MyListView listview;
	private PageLoadUtil pageLoadUtil;
	private ChoiceAddressDialog mDialog;
	/**
	 * This is the last applied filter, already stripped of suffixes; it stays null until the first
	 * pick, which keeps the first load unfiltered.
	 */
	private String province;
	private String city;
	private final int REQUEST_DATAS = 0;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_qqjiaqun);
		initTitleBar(getString(R.string.qq_hufen),Constant.DEFAULT_LEFT_BACK, null);
		listview = (MyListView) findViewById(R.id.listview);
		listview.setOnMyScrollListener(this, true, true);

		findViewById(R.id.ll_province).setOnClickListener(this);
		// The dialog is built once here and reused for every pick, with this activity receiving
		// its result through onCallBack.
		mDialog = new ChoiceAddressDialog(this,R.style.dialog_re);
		mDialog.setOnForResultCallBack(this);
	}

	@Override
	protected void initData() {
		datas = new ArrayList<WeixinQunData>();
		adapter = new CommonAdapter<WeixinQunData>(context, datas, R.layout.item_qqjiaqun) {
			@Override
			public void convert(BaseViewHolder holder, final WeixinQunData itemData, int position,ViewGroup parent) {
				holder.getView(R.id.bt_save_code).setVisibility(View.GONE);
				holder.setImageByUrl(R.id.iv_code, itemData.getEwm(),ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_province, itemData.getArea());
				holder.setText(R.id.tv_weixin_num, "QQ号："+itemData.getWx());
				holder.setText(R.id.tv_title, itemData.getTitle());
				holder.setText(R.id.tv_content, itemData.getContent());
				// An empty or null bq hides the whole tag row.
				if (!TextUtils.isEmpty(itemData.getBq())) {
					holder.getView(R.id.ll_resource).setVisibility(View.VISIBLE);
					// All four tags are hidden first, so a row view that showed tags for an
					// earlier item keeps none of them; each digit then found in bq shows one tag,
					// so a bq of "13" shows the tags matched by "1" and "3".
					holder.getView(R.id.tv_tag_ziyuanhuhuan).setVisibility(View.GONE);
					holder.getView(R.id.tv_tag_tonghangjiaoliu).setVisibility(View.GONE);
					holder.getView(R.id.tv_tag_xianxiabaifang).setVisibility(View.GONE);
					holder.getView(R.id.tv_tag_jingyanfenxiang).setVisibility(View.GONE);
					if (itemData.getBq().contains("1")) {
						holder.getView(R.id.tv_tag_ziyuanhuhuan).setVisibility(View.VISIBLE);
					}
					if (itemData.getBq().contains("2")) {
						holder.getView(R.id.tv_tag_tonghangjiaoliu).setVisibility(View.VISIBLE);
					}
					if (itemData.getBq().contains("4")) {
						holder.getView(R.id.tv_tag_jingyanfenxiang).setVisibility(View.VISIBLE);
					}
					if (itemData.getBq().contains("3")) {
						holder.getView(R.id.tv_tag_xianxiabaifang).setVisibility(View.VISIBLE);
					}
				} else {
					holder.getView(R.id.ll_resource).setVisibility(View.GONE);
				}
				addClickListener(holder.getView(R.id.bt_save_code), position);
			}

			@Override
			public void processClick(int viewId, final WeixinQunData itemData) {
				super.processClick(viewId, itemData);
				switch (viewId) {
				case R.id.bt_save_code:
					// The progress bar stays up until the UI-thread block below hides it, whether
					// decoding worked or not.
					showProgressBar(null);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This runs off the UI thread because it opens a network stream; a
							// failed download gives a null bitmap, which scanImage turns into a
							// null result.
							final Result result = scanImage(getHttpBitmap(itemData.getEwm()));
							// startActivity and toasts must run on the UI thread, so control
							// switches back here.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (result!=null&&!TextUtils.isEmpty(result.getText())) {
										// The decoded text is used as-is as the intent URI, and
										// the boolean that joinQQGroup returns is ignored here.
										joinQQGroup(result.getText());
									}else {
										showToast("识别失败");
									}
									hideProgressBar(null);
								}
							});
						}
					}).start(); 
					break;
				}
			}
		};
		listview.setAdapter(adapter);
		pageLoadUtil = new PageLoadUtil(10);
		requestGoodsDatas(true);
	}
	
	/****************
	 * 
	 * 发起添加群流程
	 *  
	 * @param key 加群链接
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
		// An intent with only data set lets the system pick an app that handles that URI; any
		// exception, such as no matching app, returns false instead of crashing.
		Intent intent = new Intent();
		intent.setData(Uri.parse(key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	/**
	 * 下载二维码图片并转化为Bitmap
	 */
	private Bitmap getHttpBitmap(String url){  
        // Stays null when the URL is malformed, the stream fails, or BitmapFactory cannot decode
        // the bytes.
        Bitmap bitmap = null;  
        try {  
            URL pictureUrl = new URL(url);  
            InputStream is = pictureUrl.openStream();  
            bitmap = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return bitmap;  
    } 
	/**
	 * 扫描二维码图片的方法
	 */
	public Result scanImage(Bitmap bitmap) {  
        // Stays null when the bitmap is null or no code is found; the UTF-8 hint sets the charset
        // used to read the code's text, and HybridBinarizer turns luminance into black and white
        // before MultiFormatReader tries its formats.
        Result result = null;
		if (bitmap != null) {
			MultiFormatReader multiFormatReader = new MultiFormatReader();
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				result = multiFormatReader.decode(binaryBitmap, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
    }
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.ll_province:
			// The pick comes back through onCallBack, which was registered in initView.
			mDialog.show();
			break;
		}
	}

	
	private void requestGoodsDatas(boolean isRefresh) {
		// Refresh or next page is settled here before getCurrentPage is read into "p".
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<WeixinQunData, MamaHaoServerError> req = new PureListRequest<WeixinQunData, MamaHaoServerError>(
				context, "qqgr", this, WeixinQunData.class);
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		// The area is sent only after a pick, joined as "province-city", for example "广东-深圳".
		if (!TextUtils.isEmpty(province)) {
			req.setParam("area", province+"-"+city);
		}
		this.addRequestQueue(req,REQUEST_DATAS,new ReqTag.Builder().handleSimpleRes(true));
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onSrollToBottom() {
		requestGoodsDatas(false);
	}
	
	@Override
	public void onResponseSuccess(ReqTag tag , Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<WeixinQunData> newDatas = (List<WeixinQunData>) data;
			pageLoadUtil.handleDatas(datas, newDatas);
			// Footer state 1 is set while more pages may follow, and 2 when this page shows that
			// none remain.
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
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS: 
			// Only a failed next page resets the footer; a failed refresh leaves the list and
			// footer as they were.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1); 
			}
			break;
		}
	}

	@Override
	public void onCallBack(boolean isSucced, String province, String city, String area) {
		if (isSucced) {
			// Both values are trimmed at once, so province and city must be non-null whenever
			// isSucced is true.
			String prov = province.trim();
			String c = city.trim();
			// The province loses a trailing 省 and then a trailing 市, so "广东省" becomes "广东" and
			// "北京市" becomes "北京"; the city then loses 市 and the two-character 地区.
			if (prov.endsWith("省")) {
				prov = prov.substring(0, prov.length()-1);
			}if (prov.endsWith("市")) {
				prov = prov.substring(0, prov.length()-1);
			}
			if (c.endsWith("市")) {
				c = c.substring(0, c.length()-1);
			}
			if (c.endsWith("地区")) {
				c = c.substring(0, c.length()-2);
			}
			// If the pick matches the stored filter, the method returns early, skipping the reload
			// and leaving the labels untouched.
			if (prov.trim().equals(this.province)&&c.trim().equals(this.city)) {
				return;
			}else {
				this.province = prov.trim();
				this.city = c.trim();
				// Reloads from page one with the new area, and the labels below are set right
				// after the request is queued.
				requestGoodsDatas(true);
			}
			setText(R.id.tv_province, prov);
			setText(R.id.tv_city, c);
		}
	}
}
