/*
 * Collects a product QR-code image, an ad image, an optional floating-ad image and several text
 * fields, and posts them all in one request. Each image slot opens PickNativePics with its own
 * request code, and onActivityResult stores the returned path in the matching field and swaps the
 * placeholder for a preview. The confirm button checks the required inputs. PhotoAsyncTask then
 * re-encodes the local images off the main thread and hands their paths, in the fixed order QR,
 * ad, floating ad, to requestSubmit. A reply carrying "url" is stored in
 * AnliDetailActivity.shareUrl and the screen finishes, opening AnliDetailActivity first when a
 * "wenzhang" extra was passed.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.widget.MyCheckBox;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZhiruURLguanggaoActivity extends BaseActivity {
	/**
	 * Passed to addRequestQueue so that onResponseSuccess can route the reply to the submit
	 * branch.
	 */
	private final int REQUEST_SUBMIT = 2;


	/** 商品二维码图片 */
	private String imgProduct;
	/** 广告图片 */
	private String imgAd;
	/**
	 * Local path of the optional floating-ad image, set for request code 30. When it stays null,
	 * PhotoAsyncTask puts an empty string in its slot.
	 */
	private String imgFloatAd;


	private String isold = "2";
	@Override
	protected void initView() {
		setContentView(R.layout.activity_zhiruguanggao);
		initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.rl_add_product_img).setOnClickListener(this);
		findViewById(R.id.rl_add_ad_img).setOnClickListener(this);
		findViewById(R.id.rl_add_float_ad_img).setOnClickListener(this);
		findViewById(R.id.iv_product).setOnClickListener(this);
		findViewById(R.id.iv_ad).setOnClickListener(this);
		findViewById(R.id.iv_float_ad).setOnClickListener(this);
		findViewById(R.id.checkbox_login).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);


	}

	@Override
	protected void initData() {
	}

	/**
	 * Expects list to hold exactly three entries: index 0 for the QR code, 1 for the ad and 2 for
	 * the floating ad, as PhotoAsyncTask builds them from the imgs array.
	 */
	private void requestSubmit(List<String> list) {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(
				context, "tjmp", this,
				"http://api.example/Home/advert/doadvert");
		req.setParam("id", getIntentExtra("id"));
		req.setParam("userid", MyApplication.getInstance().getDeviceId(context));
		if (!TextUtils.isEmpty(getIntentExtra("url"))) {
			req.setParam("url", getIntentExtra("url"));
			req.setParam("title", getIntentExtra("wenzhangtitle"));

			req.setParam("type", "0");
		}
		// Runs after the "url" block, so when both extras are present "title" and "type" are
		// overwritten and the request goes out with type "1".
		if (!TextUtils.isEmpty(getIntentExtra("wenzhang"))) {
			req.setParam("wenzhang", getIntentExtra("wenzhang"));
			req.setParam("title", getIntentExtra("wenzhangtitle"));
			req.setParam("type", "1");
		}
		req.setParam("newsid", getIntentExtra("newsid"));
		req.setParam("content", findTextView(R.id.et_desc).getText().toString()
				.trim());
		req.setParam("ggurl", findTextView(R.id.et_ad_url).getText().toString()
				.trim());
		req.setParam("adress", findTextView(R.id.et_shangjia_address).getText()
				.toString().trim());
		req.setParam("tel", findTextView(R.id.et_phone).getText().toString()
				.trim());
		if (!TextUtils.isEmpty(imgProduct)) {
			req.setParam("ewm",
					CommonUtils.getImg(new File(list.get(0))));
		}
		if (!TextUtils.isEmpty(imgAd)) {
			if (imgAd.contains("http://")) {
				req.setParam("ggimage", imgAd);
			} else {
				req.setParam("ggimage", CommonUtils.getImg(new File(list
						.get(1))));
			}
		}
		if (!TextUtils.isEmpty(imgFloatAd)) {
			req.setParam("xfimage",
					CommonUtils.getImg(new File(list.get(2))));
		}
		// The current epoch time in milliseconds, sent as a decimal string.
		req.setParam("shijian", System.currentTimeMillis() + "");
		// The checkbox also controls whether the floating-ad section is visible, so "1" means that
		// section was shown.
		req.setParam("status", ((MyCheckBox) findViewById(R.id.checkbox_login))
				.isChecked() ? "1" : "0");
		addRequestQueue(req, REQUEST_SUBMIT,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
			case REQUEST_SUBMIT:
				// Only a reply object containing "url" counts as done. Any other reply leaves the
				// screen open with no toast.
				if (((JsonElement) data).getAsJsonObject().has("url")) {
					AnliDetailActivity.shareUrl = ((JsonElement) data).getAsJsonObject().get("url").getAsString();

					showToast(getString(R.string.submit_ok));
					// Only for article submissions: the detail page is opened on the new share URL
					// before this screen finishes.
					if (!TextUtils.isEmpty(getIntentExtra("wenzhang"))) {
						startActivity(new Intent(context, AnliDetailActivity.class)
								.putExtra("URI", AnliDetailActivity.shareUrl).putExtra("title", "赚法")
								.putExtra("rightTitle", R.drawable.jjr_ic_sharh).putExtra("ishowTitlebar", true)// 显示titlebar
								.putExtra("isUrlzhiru", true)
								.putExtra("shouldHideBt", true));
					}
					finish();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
									 AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.bt_ok:
				// The checks run in order, and the first one that fails shows its message and
				// returns. For example, with no QR image chosen, only that message appears, even
				// if the description is also empty.
				if (TextUtils.isEmpty(imgProduct)) {
					showToast(getString(R.string.please_choose_code_img));
					return;
				}

				if (TextUtils.isEmpty(imgAd)) {
					showToast("请选择广告图片");
					return;
				}

				CharSequence desc = findTextView(R.id.et_desc).getText();
				if (TextUtils.isEmpty(desc)) {
					showToast("请输入描述");
					return;
				}
				// This order fixes the indices read in requestSubmit. imgFloatAd may be null here.
				String[] imgs = {imgProduct, imgAd, imgFloatAd};
				new PhotoAsyncTask().execute(imgs);
				break;
			case R.id.iv_product:
			case R.id.rl_add_product_img:
				// Request codes 10, 20 and 30 tell onActivityResult which slot to fill. A
				// picsLimit of 1 asks for a single photo.
				startActivityForResult(new Intent(getApplicationContext(),
						PickNativePics.class).putExtra("picsLimit", 1), 10);
				break;
			case R.id.iv_ad:
			case R.id.rl_add_ad_img:
				startActivityForResult(new Intent(getApplicationContext(),
						PickNativePics.class).putExtra("picsLimit", 1), 20);
				break;
			case R.id.iv_float_ad:
			case R.id.rl_add_float_ad_img:
				startActivityForResult(new Intent(getApplicationContext(),
						PickNativePics.class).putExtra("picsLimit", 1), 30);
				break;
			// Reads the checkbox state after the click. It shows or hides the floating-ad section
			// and flips the label to offer the opposite action.
			case R.id.checkbox_login:
				MyCheckBox cb = (MyCheckBox) findViewById(R.id.checkbox_login);
				if (cb.isChecked()) {
					findViewById(R.id.ll_float_ad).setVisibility(View.VISIBLE);
					setText(R.id.tv_float_ad, "隐藏悬浮广告");
				} else {
					findViewById(R.id.ll_float_ad).setVisibility(View.GONE);
					setText(R.id.tv_float_ad, "显示悬浮广告");
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or an empty or missing "photos" list, leaves every field unchanged.
		// Only the first photo is used.
		if (data != null && data.getStringArrayListExtra("photos") != null &&
				data.getStringArrayListExtra("photos").size() > 0) {
			if (requestCode == 10) {
				imgProduct = data.getStringArrayListExtra("photos").get(
						0);
				showImage("file://" + imgProduct,
						findImageView(R.id.iv_product),
						ImageUtils.imgOptionsSmall);
				findViewById(R.id.iv_product).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_add_product_img).setVisibility(View.GONE);
			} else if (requestCode == 20) {
				imgAd = data.getStringArrayListExtra("photos").get(
						0);
				showImage("file://" + imgAd, findImageView(R.id.iv_ad),
						ImageUtils.imgOptionsSmall);
				findViewById(R.id.iv_ad).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_add_ad_img).setVisibility(View.GONE);
			} else if (requestCode == 30) {
				imgFloatAd = data.getStringArrayListExtra("photos")
						.get(0);
				showImage("file://" + imgFloatAd,
						findImageView(R.id.iv_float_ad),
						ImageUtils.imgOptionsSmall);
				findViewById(R.id.iv_float_ad).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_add_float_ad_img).setVisibility(View.GONE);
			}
		}
	}

	/** 将本地图片压缩为 JPEG 后再提交，网络图片原样保留 */
	public class PhotoAsyncTask extends AsyncTask<String, Void, List<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			try {
				List<String> results = new ArrayList<>();
				if (params != null && params.length > 0) {
					for (String path : params) {
						if (!TextUtils.isEmpty(path)) {
							if (path.contains("http://")) {
								results.add(path);
							} else {
								String name = System.currentTimeMillis()
										+ FileUtils.getImageSuffix(path);
								String filePath = FileUtils.getImageFolder() + "/" + name;
								Bitmap image = BitmapUtils.getImage(path);
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								// The JPEG quality on the 0–100 scale that Bitmap.compress
								// accepts.
								int options = 80;
								image.compress(Bitmap.CompressFormat.JPEG, options, os);
								FileOutputStream fos = new FileOutputStream(filePath);
								// The finally block closes the file even if the write or flush
								// throws, before the exception reaches the catches below.
								try {
									fos.write(os.toByteArray());
									fos.flush();
								} finally {
									fos.close();
								}
								results.add(filePath);
							}
						} else {
							// The empty placeholder keeps the indices aligned, so a missing
							// floating ad still leaves the list with three entries.
							results.add("");
						}
					}
				}
				return results;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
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
			// Reached only after a caught exception. The null tells onPostExecute to skip the
			// request.
			return null;
		}

		@Override
		protected void onPostExecute(List<String> list) {
			super.onPostExecute(list);
			// On failure no request is sent, and the progress bar from requestSubmit is never
			// shown.
			if (list == null) {
				return;
			}
			requestSubmit(list);
		}
	}


}
