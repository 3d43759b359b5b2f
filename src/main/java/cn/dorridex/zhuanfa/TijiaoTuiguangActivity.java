/*
 * Shows a help web page and this device's earlier submissions, and lets the user submit a
 * promotion with two images, a title and a description. initData asks for the history list.
 * onResponseSuccess fills the ListView when REQUEST_DATA returns and finishes the screen when
 * REQUEST_SUBMIT returns. Each image is picked through PickNativePics with its own request code,
 * and the confirm button validates the form. PhotoAsyncTask then writes the images to new JPEG
 * files before requestSubmit uploads them. The two picked paths are the state shared between the
 * click, result and upload steps.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.TijiaoHisData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TijiaoTuiguangActivity extends BaseActivity {

	/**
	 * Request ids routed back through tag.getReqId(): 1 is the history list and 2 is the
	 * submission.
	 */
	private final int REQUEST_DATA = 1, REQUEST_SUBMIT = 2;
	
	/**
	 * Local paths of the picked product image and code image. Each is null until onActivityResult
	 * stores the first photo for its request code.
	 */
	private String imgProduct, imgCode;
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tijiao_tuiguang);
		
		initTitleBar("提交推广", Constant.DEFAULT_LEFT_BACK, null);
		WebView mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		// Wide viewport with overview mode loads the page zoomed out to fit the screen width, and
		// the zoom settings let the user zoom in.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		mWebView.loadUrl("http://server.example/que/t1");
		findViewById(R.id.rl_add_product_img).setOnClickListener(this);
		findViewById(R.id.rl_add_code_img).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.iv_product).setOnClickListener(this);
		findViewById(R.id.iv_code).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestDatas();
	}

	/**
	 * Fetches the "tjtgwz" list for this device id, parsed as TijiaoHisData items. Only initData
	 * calls it.
	 */
	private void requestDatas() {
		showProgressBar(null);
		PureListRequest<TijiaoHisData, MamaHaoServerError> req = new PureListRequest<TijiaoHisData, MamaHaoServerError>(
				context, "tjtgwz", this, TijiaoHisData.class);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		addRequestQueue(req, REQUEST_DATA, new ReqTag.Builder().handleSimpleRes(true));
	}

	/**
	 * Expects urlbm in the order PhotoAsyncTask received its paths: index 0 is the product image
	 * sent as "pic", and index 1 is the code image sent as "pic1".
	 */
	private void requestSubmit(List<String> urlbm) {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context,
				"dotjtg", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("pic", CommonUtils.getImg(new File(urlbm.get(0))));
		req.setParam("pic1", CommonUtils.getImg(new File(urlbm.get(1))));
		req.setParam("tit", findTextView(R.id.et_title).getText().toString().trim());
		req.setParam("ms", findTextView(R.id.et_desc).getText().toString().trim());
		addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object result) {
		super.onResponseSuccess(tag, result);
		switch (tag.getReqId()) {
		case REQUEST_DATA:
			// The result is cast to a list because the request was a PureListRequest of
			// TijiaoHisData. Each row shows the title, the status, and the add_time stamp turned
			// into a date by CommonUtils.stampToDate.
			List<TijiaoHisData> datas = (List<TijiaoHisData>) result;
			ListView lvSubmitRecord = (ListView) findViewById(R.id.listview_submit_record);
			lvSubmitRecord.setAdapter(new CommonAdapter<TijiaoHisData>(context, datas, R.layout.item_tijiao_record) {
				@Override
				public void convert(BaseViewHolder holder, TijiaoHisData itemData, int position, ViewGroup parent) {
					holder.setText(R.id.tv_title, itemData.getTit());
					holder.setText(R.id.tv_time, CommonUtils.stampToDate(itemData.getAdd_time()));
					holder.setText(R.id.tv_state, itemData.getStatus());
				}
			});
			break;
		case REQUEST_SUBMIT:
			showToast(getString(R.string.submit_ok));
			finish();
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError result, AbstractRequest.MamaHaoError error) {
		super.onResponseFailure(tag, result, error);
	}

	@Override
	protected void processClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Codes 10 and 20 tie the picker's result to the product slot and the code slot. Tapping
		// the placeholder or the shown image reopens the same slot.
		case R.id.rl_add_product_img:
			intent = new Intent(getApplicationContext(), PickNativePics.class);
			intent.putExtra("picsLimit", 1);
			startActivityForResult(intent, 10);
			break;
		case R.id.iv_product:
			intent = new Intent(getApplicationContext(), PickNativePics.class);
			intent.putExtra("picsLimit", 1);
			startActivityForResult(intent, 10);
			break;
		case R.id.rl_add_code_img:
			intent = new Intent(getApplicationContext(), PickNativePics.class);
			intent.putExtra("picsLimit", 1);
			startActivityForResult(intent, 20);
			break;
		case R.id.iv_code:
			intent = new Intent(getApplicationContext(), PickNativePics.class);
			intent.putExtra("picsLimit", 1);
			startActivityForResult(intent, 20);
			break;
		// Validates in order: product image, code image, title, description. The first gap shows
		// its toast and stops.
		case R.id.bt_ok:
			if (TextUtils.isEmpty(imgProduct)) {
				showToast(getString(R.string.please_choose_product_img));
				break;
			}
			if (TextUtils.isEmpty(imgCode)) {
				showToast(getString(R.string.please_choose_code_img));
				break;
			}
			CharSequence title = findTextView(R.id.et_title).getText();
			if (TextUtils.isEmpty(title)) {
				showToast(getString(R.string.please_input_title));
				break;
			}
			CharSequence desc = findTextView(R.id.et_desc).getText();
			if (TextUtils.isEmpty(desc)) {
				showToast(getString(R.string.please_input_desc));
				break;
			}
			// Order matters here, because requestSubmit reads the product file at index 0 and the
			// code file at index 1.
			String[] imgbms = { imgProduct, imgCode };
			new PhotoAsyncTask().execute(imgbms);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty "photos" list is used, and only its first path. The request code
		// decides which field, image view and placeholder change.
		if (data != null) {
			if (data.getStringArrayListExtra("photos") != null && data.getStringArrayListExtra("photos").size() > 0) {
				if (requestCode == 10) {
					imgProduct = data.getStringArrayListExtra("photos").get(0);
					showImage("file://" + imgProduct, findImageView(R.id.iv_product), ImageUtils.imgOptionsSmall);
					findViewById(R.id.iv_product).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_add_product_img).setVisibility(View.GONE);
				
				}else if (requestCode == 20) {
					imgCode = data.getStringArrayListExtra("photos").get(0);
					showImage("file://" + imgCode, findImageView(R.id.iv_code), ImageUtils.imgOptionsSmall);
					findViewById(R.id.iv_code).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_add_code_img).setVisibility(View.GONE);
				
				}
			}
		}
	}
	
	/**
	 * Turns each picked path into a new JPEG file and returns the paths in input order. After a
	 * file error it returns null, so onPostExecute skips the upload.
	 */
	public class PhotoAsyncTask extends AsyncTask<String, Void, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				List<String> fileUrls = new ArrayList<String>();
				if (params != null && params.length > 0) {
					for (String fp : params) { // 处理提交的图片
						Bitmap bitmap = BitmapUtils.getImage(fp);
						String suffix = FileUtils.getImageSuffix(fp);
						// New files go into FileUtils.getImageFolder(), named by the current time
						// in milliseconds plus the suffix derived from the source path.
						String fileName = System.currentTimeMillis() + suffix;
						String fileurl = FileUtils.getImageFolder() + "/" + fileName;
						File myCaptureFile = new File(fileurl);
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						try {
							// Streams the bitmap straight to the file as JPEG at quality 100
							// through a buffer. It flushes before closing, and the finally closes
							// the file even if compression throws.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
						} finally {
							bos.close();
						}
						fileUrls.add(fileurl);
					}
				}
				return fileUrls;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String> strings) {
			super.onPostExecute(strings);
			// 图片处理失败时已提示，不再提交
			if (strings == null) {
				return;
			}
			// On success, the REQUEST_SUBMIT branch of onResponseSuccess shows a toast and
			// finishes the screen.
			requestSubmit(strings);
		}
	}

}
