/*
 * Shows a splash image from the "ydy" endpoint and then closes itself. A status of "0" or any
 * failed request finishes at once; otherwise the logo is shown and a countdown starts that
 * finishes the activity at zero. The skip control finishes at once, and the image opens a web page
 * before finishing.
 */
package cn.dorridex.zhuanfa;

import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	private Timer timer;

	/**
	 * With a 1000 ms delay and period, the label reads 4, 3, 2, 1 and the fifth tick, five seconds
	 * after start, finishes the activity.
	 */
	private int currentSecond = 5;

	public class GuideData {
		private String status;
		private String logo;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_splash);
		findViewById(R.id.jump).setOnClickListener(this);
		findViewById(R.id.iv_img).setOnClickListener(this);
	}

	private void startBannerTimer() {
		// The null check stops a repeated call from scheduling a second timer.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Ticks run on the Timer thread, so the label update is posted with
					// runOnUiThread.
					currentSecond--;
					if (currentSecond == 0) {
						finish();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setText(R.id.tv_time, currentSecond + "");
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops later ticks from calling finish or setText on a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void initData() {
		requestCounts();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.jump:
			finish();
			break;
		case R.id.iv_img:
			jumpToWebview("http://host.example/Index/ydinfo", "回到首页", true);
			finish();
			break;
		default:
			break;
		}
	}

	private final int REQUEST_DATA = 1;

	private void requestCounts() {
		showProgressBar(null);
		BeanRequest<GuideData, DefaultMamahaoServerError> req = new BeanRequest<GuideData, DefaultMamahaoServerError>(
				context, "ydy", this, GuideData.class);
		addRequestQueue(req, REQUEST_DATA);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATA:
			GuideData d = (GuideData) data;
			// Any other value, including a null status, shows the logo and starts the countdown.
			if ("0".equals(d.getStatus())) {
				finish();
			} else {
				startBannerTimer();
				showImage(d.getLogo(), findImageView(R.id.iv_img),
						ImageUtils.imgOptionsBig);
			}
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		finish();
	}
}
