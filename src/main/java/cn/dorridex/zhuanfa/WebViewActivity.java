package cn.dorridex.zhuanfa;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.utils.Constant;

/**
 * Plain web page: loads the "URI" extra; with "ishowTitlebar" the title bar shows "title".
 */
public class WebViewActivity extends BaseWebView {

	@Override
	protected void initView() {
		setContentView(R.layout.common_webview);
		if (getIntentExtra("ishowTitlebar", false)) {
			findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
			initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
		}
		// The layout's 置入广告 button belongs to AnliDetailActivity.
		findViewById(R.id.bt_ok).setVisibility(View.GONE);
		progress_bar = (ProgressBar) findViewById(R.id.common_webview_progress);
		WebView webView = (WebView) findViewById(R.id.common_webview);
		initWebView(webView);
		webView.loadUrl(getIntentExtra("URI"));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
	}
}
