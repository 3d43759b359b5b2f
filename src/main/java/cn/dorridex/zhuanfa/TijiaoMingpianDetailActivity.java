/*
 * Collects one image, a QQ or WeChat contact, a title, a description, a region and optional tags,
 * then submits them in one request. initView reads the integer "type" extra. That value decides
 * the contact label, whether the pin-time row shows, which checks apply and which of two request
 * builders runs. Clicking the confirm button validates the inputs in order. PhotoAsyncTask then
 * re-encodes the picked image off the UI thread, and its onPostExecute calls requestSubmit or
 * requestSubmit2. The region comes from ChoiceAddressDialog through onCallBack, and tag choices
 * stay in selTags until a request reads them.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TijiaoMingpianDetailActivity extends BaseActivity implements ChoiceAddressDialog.OnForResultCallBack {

	/**
	 * Request ids passed to addRequestQueue and read back through tag.getReqId() in
	 * onResponseSuccess to tell the two submit paths apart.
	 */
	private final int REQUEST_SUBMIT = 2, REQUEST_SUBMIT2 = 3;
	
	/**
	 * Set once in initView from the "type" extra, with 1 as the default. Values below 3 use the QQ
	 * field; values above 4 use requestSubmit2 and require a pin time.
	 */
	private int type;
	/**
	 * imgProduct holds the local path of the picked image and stays null until onActivityResult
	 * fills it. city and province stay null until the address dialog reports a choice, so the city
	 * check in processClick blocks submission until then.
	 */
	private String imgProduct, city;
	private String province;
	
	/**
	 * Parallel arrays indexed 0 to 3: selTags[i] is the toggle state of tvTags[i], and index i is
	 * sent as tag code i+1.
	 */
	private Boolean[] selTags;
    private TextView[] tvTags;
	

	private ChoiceAddressDialog mDialog;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_tijiaomp_detail);
		
		initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
        
        // The boxed Booleans must start as false rather than null, because the request builders
        // unbox each entry.
        selTags = new Boolean[]{false,false,false,false};
        tvTags = new TextView[]{findTextView(R.id.tv_tag_ziyuanhuhuan),
                findTextView(R.id.tv_tag_tonghangjiaoliu),
                findTextView(R.id.tv_tag_xianxiabaifang), findTextView(R.id.tv_tag_jingyanfenxiang)};
		findViewById(R.id.rl_add_product_img).setOnClickListener(this);
		findViewById(R.id.iv_product).setOnClickListener(this);
		findViewById(R.id.tv_tag_ziyuanhuhuan).setOnClickListener(this);
		findViewById(R.id.tv_tag_tonghangjiaoliu).setOnClickListener(this);
		findViewById(R.id.tv_tag_xianxiabaifang).setOnClickListener(this);
		findViewById(R.id.tv_tag_jingyanfenxiang).setOnClickListener(this);
		findViewById(R.id.tv_area).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		// The dialog is built once and reused; its results arrive in onCallBack.
		mDialog = new ChoiceAddressDialog(TijiaoMingpianDetailActivity.this, R.style.dialog_re);
		mDialog.setOnForResultCallBack(this);
		
		// For example, type 1 or 2 shows the QQ label and hint, and 3 or higher shows WeChat.
		type = getIntentExtra("type", 1);
		if (type < 3) {
			setText(R.id.tv_tag_wx, getString(R.string.qq));
			((EditText) findViewById(R.id.et_weixin)).setHint(getString(R.string.input_qq));
		}else {
			setText(R.id.tv_tag_wx, getString(R.string.weixin));
			((EditText) findViewById(R.id.et_weixin)).setHint(getString(R.string.input_weixin));
		}
		// Type 5 and up shows the pin-time field. processClick and onPostExecute test type > 4,
		// which covers the same integers.
		if (type >= 5) {
			findViewById(R.id.ll_zhiding_time).setVisibility(View.VISIBLE);
		}
        
	}
	
	
	@Override
	protected void initData() {

	}

	/**
	 * Uploads the first re-encoded file and the form through the "tjmp" request. The area
	 * parameter is the "province-city" text that onCallBack wrote into tv_area.
	 */
	private void requestSubmit(List<String> urlbm) {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context,
				"tjmp", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("pic", CommonUtils.getImg(new File(urlbm.get(0))));
		req.setParam("area", findTextView(R.id.tv_area).getText().toString().trim());
		
		
		// The server type is shifted from the screen type: 1 becomes 3 and 2 becomes 4 with a qq
		// field, while 3 becomes 1 and 4 becomes 2 with a wx field.
		if (type < 3) {
			req.setParam("qq", findTextView(R.id.et_weixin).getText().toString().trim());
			req.setParam("type", (type+2) +"");
		}else {
			req.setParam("wx", findTextView(R.id.et_weixin).getText().toString().trim());
			req.setParam("type", (type-2) +"");
		
		}
		req.setParam("tit", findTextView(R.id.et_title).getText().toString().trim());
		req.setParam("ms", findTextView(R.id.et_desc).getText().toString().trim());
		req.setParam("isold", "2");
		
		// Puts a comma before the 1-based code of each selected tag, then drops the first
		// character. With tags 0 and 2 selected the builder holds ",1,3" and "bq" is "1,3". When
		// nothing is selected the parameter is left out.
		StringBuilder sb = new StringBuilder();
		if (selTags[0]) sb.append(",").append("1");
		if (selTags[1]) sb.append(",").append("2");
		if (selTags[2]) sb.append(",").append("3");
		if (selTags[3]) sb.append(",").append("4");
		if(!TextUtils.isEmpty(sb)) req.setParam("bq", sb.substring(1));
		addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
	}
	
	
	/**
	 * Sends to an explicit URL chosen by comparing type with
	 * TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO. It passes province and city as separate
	 * fields instead of the joined area text, and adds the pin time.
	 */
	private void requestSubmit2(List<String> urlbm) {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context,
				"tjmp", this,
				type == TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO ? "http://server.example/Bf/wxqzd" : "http://server.example/Bf/wxgrzd");
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("pic", CommonUtils.getImg(new File(urlbm.get(0))));
		req.setParam("province", province);
		req.setParam("city", city);
		req.setParam("time", findTextView(R.id.et_time).getText().toString().trim());
		req.setParam("wxname", findTextView(R.id.et_weixin).getText().toString().trim());
		req.setParam("title", findTextView(R.id.et_title).getText().toString().trim());
		req.setParam("content", findTextView(R.id.et_desc).getText().toString().trim());
		
		
		StringBuilder sb = new StringBuilder();
		if (selTags[0]) sb.append(",").append("1");
		if (selTags[1]) sb.append(",").append("2");
		if (selTags[2]) sb.append(",").append("3");
		if (selTags[3]) sb.append(",").append("4");
		// Same tag encoding as requestSubmit, sent under "n-code".
		if(!TextUtils.isEmpty(sb)) req.setParam("n-code", sb.substring(1));
		addRequestQueue(req, REQUEST_SUBMIT2, new ReqTag.Builder().handleSimpleRes(true));
	}
	@Override
	protected void onResponseSuccess(ReqTag tag, Object result) {
		super.onResponseSuccess(tag, result);
		switch (tag.getReqId()) {
		case REQUEST_SUBMIT:
			showToast(getString(R.string.submit_ok));
			finish();
			break;
		// Only this path raises the static flag GerenCodeActivity.shouldRefresh, and it does so
		// before finishing.
		case REQUEST_SUBMIT2:
			GerenCodeActivity.shouldRefresh = true;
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
		// The placeholder and the shown image both open the picker limited to one photo with
		// request code 10, so tapping the image replaces the current choice.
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
		case R.id.tv_area:
			mDialog.show();
			break;
		// Checks run in a fixed order: image, contact, title, description, region, then the pin
		// time only when type > 4. Each failure shows one toast and stops at break.
		case R.id.bt_ok:
			if (TextUtils.isEmpty(imgProduct)) {
				showToast(getString(R.string.please_choose_code_img));
				break;
			}
			CharSequence weixin = findTextView(R.id.et_weixin).getText();
			if (TextUtils.isEmpty(weixin)) {
				if (type < 3) {
					showToast(getString(R.string.input_qq));
				}else {
					showToast(getString(R.string.input_weixin));
				}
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
			// Only onCallBack sets city, so this checks that a region was picked in the dialog,
			// not the text of tv_area.
			if (TextUtils.isEmpty(city)) {
				showToast(getString(R.string.input_area));
				break;
			}
			if (type > 4) {
				if (TextUtils.isEmpty(findTextView(R.id.et_time).getText())) {
					showToast(getString(R.string.input_zhiding_tip));
					break;
				}
			}
			// Image decoding and writing happen in PhotoAsyncTask, and the request is sent from
			// its onPostExecute.
			String[] imgbms = { imgProduct};
			new PhotoAsyncTask().execute(imgbms);
			break;
		case R.id.tv_tag_ziyuanhuhuan:
			selTag(0);
			break;
		case R.id.tv_tag_tonghangjiaoliu:
			selTag(1);
			break;
		case R.id.tv_tag_xianxiabaifang:
			selTag(2);
			break;
		case R.id.tv_tag_jingyanfenxiang:
			selTag(3);
			break;
		
		}
	}
	
	/**
	 * Flips one tag and restyles its view: selected tags get white text on the blue background,
	 * and cleared tags get grey text on the normal background.
	 */
	private void selTag(int i){
        selTags[i] = !selTags[i];
        if (selTags[i]) {
        	tvTags[i].setTextColor(Color.parseColor("#ffffff"));
        	tvTags[i].setBackgroundResource(R.drawable.bg_tag_blue);
		}else {
			tvTags[i].setTextColor(Color.parseColor("#999999"));
			tvTags[i].setBackgroundResource(R.drawable.bg_tag_normal);
		
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty "photos" list answering request code 10 is used. Its first path becomes
		// imgProduct, and the placeholder is hidden in favour of the image view.
		if (data != null) {
			if (data.getStringArrayListExtra("photos") != null && data.getStringArrayListExtra("photos").size() > 0) {
				if (requestCode == 10) {
					imgProduct = data.getStringArrayListExtra("photos").get(0);
					showImage("file://" + imgProduct, findImageView(R.id.iv_product), ImageUtils.imgOptionsSmall);
					findViewById(R.id.iv_product).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_add_product_img).setVisibility(View.GONE);
				
				}
			}
		}
	}
	
	/**
	 * Processes the given paths in order and returns the new file paths in the same order, or null
	 * after a file error.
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
						String suffix = FileUtils.getImageSuffix(fp);
						// The output file goes in FileUtils.getImageFolder(), named by the current
						// time in milliseconds plus the suffix FileUtils derives from the source
						// path.
						String fileName = System.currentTimeMillis() + suffix;
						String fileurl = FileUtils.getImageFolder() + "/" + fileName;
						Bitmap bitmap = BitmapUtils.getImage(fp);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						// Encodes to JPEG at quality 80 in memory first, then writes the bytes in
						// one call. The finally closes the stream even when the write fails.
						int options = 80;
						bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
						FileOutputStream fos = new FileOutputStream(fileurl);
						try {
							fos.write(baos.toByteArray());
							fos.flush();
						} finally {
							fos.close();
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
			// type > 4 selects the pin-time request, matching the visibility rule in initView.
			if (type > 4) {
				requestSubmit2(strings);
			} else {
				requestSubmit(strings);
			}
		}
	}


	/**
	 * Trims the names and strips one suffix from each: a trailing 省 and then a trailing 市 from the
	 * province, and a trailing 市 and then a trailing 地区 from the city. For example, "广东省" and
	 * "广州市" become "广东" and "广州", shown as "广东-广州". The fields and label change only when either
	 * name differs from what is stored. A failed choice changes nothing, and area is ignored.
	 */
	@Override
	public void onCallBack(boolean issucced, String province, String city, String area) {
		if (issucced) {
			String p = province.trim();
			String c = city.trim();
			if (p.endsWith("省")) {
				p = p.substring(0, p.length() - 1);
			}
			if (p.endsWith("市")) {
				p = p.substring(0, p.length() - 1);
			}
			if (c.endsWith("市")) {
				c = c.substring(0, c.length() - 1);
			}
			if (c.endsWith("地区")) {
				c = c.substring(0, c.length() - 2);
			}
			if (!p.trim().equals(this.province) || !c.trim().equals(this.city)) {
				this.province = p.trim();
				this.city = c.trim();
				setText(R.id.tv_area, this.province + "-" + this.city);
			}
		}
	}

}
