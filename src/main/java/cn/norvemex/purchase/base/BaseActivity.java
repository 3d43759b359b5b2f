package cn.norvemex.purchase.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.zhuanfa.WebViewActivity;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.AppManager;
import cn.norvemex.purchase.utils.DownloadHelper;
import cn.norvemex.purchase.utils.FileDownloadListener;
import cn.norvemex.purchase.utils.FileUtils;
import cn.norvemex.purchase.utils.ImgFileUtils;
import cn.norvemex.purchase.utils.PosterXQImgCache;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens: onCreate calls initView (which sets the content) then initData; clicks go to
 * processClick; responses of requests made with this screen as callback go to
 * onResponseSuccess / onResponseFailure.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		AbstractRequest.ApiCallBack {

	protected Context context;
	/** The title bar, once initTitleBar has run. */
	protected View title_bar;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getInstance().addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		hideProgressBar(null);
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void processClick(View v);

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	/**
	 * Sets up the included title bar: the left button shows leftRes and closes the screen; a non-null
	 * rightText shows the right button with it (a null one leaves the button as the layout has it);
	 * the right button's click goes to processClick.
	 */
	protected void initTitleBar(String title, int leftRes, String rightText) {
		title_bar = findViewById(R.id.title_bar);
		((TextView) findViewById(R.id.tv_title_bar)).setText(title);
		ImageButton left = (ImageButton) findViewById(R.id.bt_title_left);
		left.setImageResource(leftRes);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button right = (Button) findViewById(R.id.bt_title_right);
		if (rightText != null) {
			right.setText(rightText);
			right.setVisibility(View.VISIBLE);
		}
		right.setOnClickListener(this);
	}

	protected void setText(int id, String s) {
		findTextView(id).setText(s);
	}

	/** Sets s, or defaultText when s is empty. */
	protected void setText(int id, String s, String defaultText) {
		setText(id, TextUtils.isEmpty(s) ? defaultText : s);
	}

	protected TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	protected ImageView findImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the progress dialog; owner (the screen or a fragment, or null) is not needed. */
	public void showProgressBar(Object owner) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.core_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressBar(Object owner) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void jumpToNextActivity(Class<?> cls, boolean finishThis) {
		startActivity(new Intent(this, cls));
		if (finishThis) {
			finish();
		}
	}

	/** Opens url in WebViewActivity with the given title; showTitleBar shows its title bar. */
	protected void jumpToWebview(String url, String title, boolean showTitleBar) {
		startActivity(new Intent(this, WebViewActivity.class).putExtra("URI", url).putExtra("title", title)
				.putExtra("ishowTitlebar", showTitleBar));
	}

	protected String getIntentExtra(String key) {
		return getIntent().getStringExtra(key);
	}

	protected boolean getIntentExtra(String key, boolean defaultValue) {
		return getIntent().getBooleanExtra(key, defaultValue);
	}

	protected int getIntentExtra(String key, int defaultValue) {
		return getIntent().getIntExtra(key, defaultValue);
	}

	/** Queues the request, tagged with reqId. */
	public void addRequestQueue(Request<?> req, int reqId) {
		addRequestQueue(req, reqId, new ReqTag.Builder());
	}

	public void addRequestQueue(Request<?> req, int reqId, ReqTag.Builder builder) {
		req.setTag(builder.build(reqId));
		NetworkManager.getInstance().getRequestQueue().add(req);
	}

	@Override
	public void onApiOnSuccess(Object tag, Object data) {
		onResponseSuccess((ReqTag) tag, data);
	}

	@Override
	public void onApiFailure(Object tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		onResponseFailure((ReqTag) tag, error, clientError);
	}

	protected void onResponseSuccess(ReqTag tag, Object data) {
		hideProgressBar(null);
	}

	/** With handleSimpleRes the user sees the server's message, or a network error. */
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		hideProgressBar(null);
		if (tag.isHandleSimpleRes()) {
			showToast(error != null && !TextUtils.isEmpty(error.msg) ? error.msg : getString(R.string.core_network_error));
		}
	}

	protected void showImage(String url, ImageView iv, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, iv, options);
	}

	/** Saves the pictures at the comma-separated URLs into the picture folder and the gallery. */
	protected void saveImgAND(String urls) {
		saveImgAND(urls, null);
	}

	/**
	 * Downloads the pictures at the comma-separated URLs on a background thread and adds them to the
	 * gallery, then toasts and, when some were saved, gives the files to listener on the UI thread.
	 * With a listener the pictures are only for sharing and go to ImgFileUtils' folder.
	 */
	protected void saveImgAND(final String urls, final FileDownloadListener listener) {
		showProgressBar(null);
		new Thread() {
			@Override
			public void run() {
				File dir = listener == null ? new File(FileUtils.getImageFolder()) : ImgFileUtils.getDir();
				final List<File> files = new ArrayList<File>();
				for (String url : urls.split(",")) {
					url = url.trim();
					if (url.isEmpty()) {
						continue;
					}
					File f = PosterXQImgCache.getInstance().get(url);
					if (f == null) {
						String ext = FileUtils.getImageSuffix(url.replaceFirst("[?#].*$", ""));
						f = DownloadHelper.download(url, new File(dir, System.currentTimeMillis() + "_" + files.size() + ext), null);
						if (f == null) {
							continue;
						}
						PosterXQImgCache.getInstance().put(url, f);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
					}
					files.add(f);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar(null);
						if (files.isEmpty()) {
							showToast(getString(R.string.core_save_fail));
							return;
						}
						showToast(getString(R.string.core_save_ok));
						if (listener != null) {
							listener.onDownloadFinish(files.toArray(new File[files.size()]));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * "13800000000,13900000000" becomes "赚法_13800000000+13800000000,赚法_13900000000+13900000000",
	 * the name+number form the contacts writers read.
	 */
	protected String formatNums(String nums) {
		StringBuilder sb = new StringBuilder();
		for (String n : nums.split("[,\\s]+")) {
			if (!n.isEmpty()) {
				sb.append(",赚法_").append(n).append('+').append(n);
			}
		}
		return sb.length() == 0 ? "" : sb.substring(1);
	}
}
