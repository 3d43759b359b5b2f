/*
 * Lets the user create or update an embedded advertisement for the item given by the "id" intent
 * extra. On start it queries the server; if an existing ad comes back with content, the
 * description and ad image are pre-filled and isold becomes "1". Submitting requires a code image,
 * an ad image and a description. PhotoAsyncTask then re-encodes the chosen local images off the
 * main thread and returns a three-slot list that requestSubmit reads by position. A successful
 * submit that returns a url stores it in AnliDetailActivity.shareUrl and closes the screen.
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

/**
 * 添加置入广告
 */
public class AddZhiruguanggaoActivity extends BaseActivity {

	/**
	 * Ids that route responses in onResponseSuccess: the initial lookup versus the final
	 * submission.
	 */
	private final int REQUEST_QUERY = 1;
	private final int REQUEST_SUBMIT = 2;

	private String imgProduct;
	private String imgAd;
	private String imgFloatAd;
	/**
	 * Sent as isold; it stays "2" unless the query finds existing content, which sets it to "1".
	 */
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
		// Starts with a lookup (isQuery true) so an existing ad can be pre-filled; list is not
		// read on this path.
		requestSubmit(null, true);
	}

	/**
	 * Builds one request for both modes. The query sends only id, userid and type "1", while a
	 * submit (type "2") adds the form fields and images. For a submit, list must hold three
	 * entries in the order code image, ad image, floating ad image, as produced by PhotoAsyncTask.
	 */
	private void requestSubmit(final List<String> list, boolean isQuery) {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "tjmp", this,
				"http://service.example/index.php/Home/Ios/adver/" + "id/" + getIntentExtra("id") + "/userid/"
						+ MyApplication.getInstance().getDeviceId(context));

		req.setParam("id", getIntentExtra("id"));
		req.setParam("userid", MyApplication.getInstance().getDeviceId(context));
		if (!isQuery) {
			req.setParam("type", "2");
			req.setParam("newsid", getIntentExtra("newsid"));
			req.setParam("content", findTextView(R.id.et_desc).getText().toString().trim());
			req.setParam("ggurl", findTextView(R.id.et_ad_url).getText().toString().trim());
			req.setParam("adress", findTextView(R.id.et_shangjia_address).getText().toString().trim());
			req.setParam("tel", findTextView(R.id.et_phone).getText().toString().trim());
			// Each image is read from its fixed slot only when the matching field is set, so a
			// missing floating ad leaves slot 2 unread.
			if (!TextUtils.isEmpty(imgProduct))
				req.setParam("ewm", CommonUtils.getImg(new File(list.get(0))));
			if (!TextUtils.isEmpty(imgAd)) {
				// An ad image loaded from the query is already remote, so it is sent as its URL
				// rather than as re-encoded file data.
				if (imgAd.contains("http://")) {
					req.setParam("ggimage", imgAd);
				} else {
					req.setParam("ggimage", CommonUtils.getImg(new File(list.get(1))));
				}
			}
			if (!TextUtils.isEmpty(imgFloatAd))
				req.setParam("xfimage", CommonUtils.getImg(new File(list.get(2))));
			// Current time in milliseconds, sent as text.
			req.setParam("shijian", System.currentTimeMillis() + "");
			req.setParam("isold", isold);
			// Checked means the floating ad is shown, and is sent as "1".
			req.setParam("status", ((MyCheckBox) findViewById(R.id.checkbox_login)).isChecked() ? "1" : "0");
		} else {
			req.setParam("type", "1");
		}

		if (isQuery) {
			addRequestQueue(req, REQUEST_QUERY);
		} else {
			addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
		}

	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_QUERY:
			// Only a response carrying content is treated as an existing ad; ggimage is then read
			// without a has check, so it is expected alongside content.
			if (((JsonElement) data).getAsJsonObject().has("content")) {
				isold = "1";
				String content = ((JsonElement) data).getAsJsonObject().get("content").getAsString();
				setText(R.id.et_desc, content);

				imgAd = ((JsonElement) data).getAsJsonObject().get("ggimage").getAsString();
				showImage(imgAd, findImageView(R.id.iv_ad), ImageUtils.imgOptionsSmall);
				findViewById(R.id.iv_ad).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_add_ad_img).setVisibility(View.GONE);
			}
			break;
		case REQUEST_SUBMIT:
			// Without a url field in the response, the screen stays open and no toast is shown.
			if (((JsonElement) data).getAsJsonObject().has("url")) {
				AnliDetailActivity.shareUrl = ((JsonElement) data).getAsJsonObject().get("url").getAsString();
				showToast(getString(R.string.submit_ok));
				finish();// 关闭
			}
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// The checks run in order and stop at the first failure; the floating ad image is
			// optional.
			if (TextUtils.isEmpty(imgProduct)) {
				showToast(getString(R.string.please_choose_code_img));
				break;
			}
			if (TextUtils.isEmpty(imgAd)) {
				showToast("请选择广告图片");
				break;
			}

			CharSequence desc = findTextView(R.id.et_desc).getText();
			if (TextUtils.isEmpty(desc)) {
				showToast("请输入描述");
				break;
			}

			// This order fixes the list positions requestSubmit reads later; a null imgFloatAd
			// still occupies slot 2.
			String[] imgs = new String[] { imgProduct, imgAd, imgFloatAd };
			new PhotoAsyncTask().execute(imgs);
			break;
		case R.id.rl_add_product_img:// 产品图片
			// Request codes 10, 20 and 30 tell onActivityResult which of the three images was
			// picked. Both the image and its placeholder open the same picker, limited to one
			// photo.
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 10);
			break;
		case R.id.iv_product:// 产品图片
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 10);
			break;
		case R.id.rl_add_ad_img:// 广告图片
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 20);
			break;
		case R.id.iv_ad:
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 20);
			break;
		case R.id.rl_add_float_ad_img:// 悬浮广告图片
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 30);
			break;
		case R.id.iv_float_ad:
			startActivityForResult(new Intent(getApplicationContext(), PickNativePics.class).putExtra("picsLimit", 1), 30);
			break;
		case R.id.checkbox_login:
			MyCheckBox cb = (MyCheckBox) findViewById(R.id.checkbox_login);
			// Shows the floating ad section when checked, with the label then offering to hide it,
			// and the reverse when unchecked.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty picks are ignored, leaving any previous choice in place.
		if (data == null || data.getStringArrayListExtra("photos") == null || data.getStringArrayListExtra("photos").size() <= 0) {
			return;
		}

		if (requestCode == 10) {// 产品图片
			imgProduct = data.getStringArrayListExtra("photos").get(0);
			showImage("file://" + imgProduct, findImageView(R.id.iv_product), ImageUtils.imgOptionsSmall);
			findViewById(R.id.iv_product).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_add_product_img).setVisibility(View.GONE);
		} else if (requestCode == 20) {// 广告图片
			imgAd = data.getStringArrayListExtra("photos").get(0);
			showImage("file://" + imgAd, findImageView(R.id.iv_ad), ImageUtils.imgOptionsSmall);
			findViewById(R.id.iv_ad).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_add_ad_img).setVisibility(View.GONE);
		} else if (requestCode == 30) {// 悬浮广告图片
			imgFloatAd = data.getStringArrayListExtra("photos").get(0);
			showImage("file://" + imgFloatAd, findImageView(R.id.iv_float_ad), ImageUtils.imgOptionsSmall);
			findViewById(R.id.iv_float_ad).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_add_float_ad_img).setVisibility(View.GONE);
		}
	}

	/**
	 * Prepares the images for upload on a background thread; the output list has one entry per
	 * input, so positions stay aligned with the input array.
	 */
	public class PhotoAsyncTask extends AsyncTask<String, Void, List<String>> {

		/**
		 * 在后台执行之前执行
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 后台执行任务
		 */
		@Override
		protected List<String> doInBackground(String... params) {
			try {
				List<String> results = new ArrayList<>();
				if (params != null && params.length > 0) {
					for (String fileTemp : params) {
						// Empty or null inputs become "" so later slots do not shift.
						if (!TextUtils.isEmpty(fileTemp)) {
							// Remote URLs pass through untouched.
							if (fileTemp.contains("http://")) {
								results.add(fileTemp);
							} else {
								// Local files are decoded, re-encoded as JPEG at quality 80 and
								// written under the image folder with a time-based name; the new
								// path replaces the original in the results.
								String fileName = System.currentTimeMillis() + FileUtils.getImageSuffix(fileTemp);
								String path = FileUtils.getImageFolder() + "/" + fileName;

								Bitmap image = BitmapUtils.getImage(fileTemp);
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								int options = 80;
								image.compress(Bitmap.CompressFormat.JPEG, options, os);
								FileOutputStream fos = new FileOutputStream(path);
								try {
									fos.write(os.toByteArray());
									fos.flush();
								} finally {
									// Closed in finally so the stream is released even when the
									// write throws.
									fos.close();
								}
								results.add(path);
							}
						} else {
							results.add("");
						}
					}
				}
				return results;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Toasts must run on the UI thread, so the failure notice is posted there from the
				// worker.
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
			// A null result signals failure to onPostExecute.
			return null;
		}

		/**
		 * 执行返回后执行
		 */
		@Override
		protected void onPostExecute(List<String> list) {
			super.onPostExecute(list);
			// 图片处理失败时已提示，不再提交
			if (list == null) {
				return;
			}
			requestSubmit(list, false);
		}
	}
}
