/*
 * Collects a post's text and its pictures, turns each picture into a JPEG and then Base64 text on
 * a worker thread, and sends them all in one POST. Paths come back from PickNativePics through
 * onActivityResult into the shared pics list. The grid adapter reads that same list, so any change
 * to it must be followed by notifyDataSetChanged. The OK click hands a copy of the list to the
 * worker, whose result comes back on the UI thread to requestSubmit. A successful response closes
 * the screen.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.utils.BitmapUtils;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImageUtils;

import com.android.volley.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我要发圈: text and up to 9 pictures posted to SCSInterface (the "addcid" form); 我的发圈 opens
 * TheySayActivity with isMy.
 */
public class FaquanActivity extends BaseActivity {
	/**
	 * The cap is on the total. With 3 pictures already chosen, the picker opens with picsLimit 6.
	 */
	private static final int MAX_PICS = 9;
	private final int REQUEST_SUBMIT = 0;
	/**
	 * This is the same list the grid adapter holds. It stores local file paths, and only
	 * onActivityResult adds to it.
	 */
	private final List<String> pics = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_faquan);
		initTitleBar("我要发圈", Constant.DEFAULT_LEFT_BACK, "我的发圈");
		findViewById(R.id.bt_add_pic).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		adapter = new CommonAdapter<String>(context, pics, R.layout.item_they_say_img) {
			@Override
			public void convert(BaseViewHolder holder, String path, int position, ViewGroup parent) {
				holder.setImageByUrl(R.id.iv_img, "file://" + path, ImageUtils.imgOptionsSmall);
			}
		};
		((GridView) findViewById(R.id.gv_pics)).setAdapter(adapter);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_right:
			startActivity(new Intent(context, TheySayActivity.class).putExtra("isMy", true));
			break;
		case R.id.bt_add_pic:
			if (pics.size() >= MAX_PICS) {
				showToast("最多" + MAX_PICS + "张图片");
			} else {
				// onActivityResult does not check request code 10. It appends whatever "photos"
				// list comes back.
				startActivityForResult(new Intent(context, PickNativePics.class)
						.putExtra("picsLimit", MAX_PICS - pics.size()), 10);
			}
			break;
		case R.id.bt_ok:
			// The text is trimmed, so input made only of whitespace counts as empty.
			final String text = findTextView(R.id.et_content).getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				showToast(getString(R.string.please_input_text));
				return;
			}
			if (pics.isEmpty()) {
				showToast(getString(R.string.please_choose_img));
				return;
			}
			showProgressBar(null);
			// The worker thread iterates over this snapshot, not the live list that the UI thread
			// owns.
			final List<String> paths = new ArrayList<String>(pics);
			// 图片压缩为 JPEG 再转 Base64, 在后台线程完成
			new Thread(new Runnable() {
				@Override
				public void run() {
					final StringBuilder sb = new StringBuilder();
					boolean ok = true;
					try {
						for (int i = 0; i < paths.size(); i++) {
							// Each name is built from the current millis plus the index, so the
							// pictures in one batch get separate files, such as <millis>_0.jpg and
							// <millis>_1.jpg.
							File file = new File(FileUtils.getImageFolder(),
									System.currentTimeMillis() + "_" + i + ".jpg");
							FileOutputStream fos = new FileOutputStream(file);
							// The image is written as JPEG at quality 80 before it is read back as
							// Base64.
							BitmapUtils.getImage(paths.get(i)).compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							// Every part starts with ",", and substring(1) later drops only the
							// first one. Two pictures give ",A,B", which is sent as "A,B". Because
							// pics was checked to be non-empty, sb is never empty when ok is true.
							sb.append(",").append(CommonUtils.getImg(file));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failure on any picture cancels the whole post. Files already written
						// stay in the image folder.
						ok = false;
					}
					final boolean done = ok;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (done) {
								// The progress dialog stays up until the base class's response
								// handlers hide it.
								requestSubmit(text, sb.substring(1));
							} else {
								hideProgressBar(null);
								showToast("失败");
							}
						}
					});
				}
			}).start();
			break;
		}
	}

	/** pics: the pictures' Base64 strings joined by ",". */
	private void requestSubmit(String text, String pics) {
		// cid is the install's stored UUID. tockenid is the same value with its hyphens removed.
		String cid = MyApplication.getInstance().getDeviceId(context);
		JsonElementRequest<DefaultMamahaoServerError> req = new JsonElementRequest<DefaultMamahaoServerError>(context,
				Request.Method.POST, "https://api.example/api/SCSInterface?addcid=" + cid + "&tockenid="
						+ cid.replace("-", ""), "", this);
		req.setParam("title", text);
		req.setParam("pics", pics);
		req.setParam("cid", cid);
		// The token is computed from the parameters set so far, so it must come after the other
		// setParam calls.
		req.setParam("token", NetworkManager.getInstance().getPostToken(req.getParam()));
		// handleSimpleRes makes BaseActivity show the server's message, or a network error, when
		// the request fails.
		addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		// The super call hides the progress dialog that was shown before the worker started.
		super.onResponseSuccess(tag, data);
		showToast(getString(R.string.submit_ok));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker is left with back, and nothing is added in that case.
		if (data != null && data.getStringArrayListExtra("photos") != null) {
			pics.addAll(data.getStringArrayListExtra("photos"));
			adapter.notifyDataSetChanged();
		}
	}
}
