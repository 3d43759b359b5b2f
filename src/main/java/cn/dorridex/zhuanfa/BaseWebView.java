package cn.dorridex.zhuanfa;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.MyWebViewClient;

/**
 * Base of the web page screens: the subclass sets progress_bar and calls initWebView with its
 * WebView; backOperate goes back in the page's history, or closes the screen at its start.
 */
public abstract class BaseWebView extends BaseActivity {
	protected ProgressBar progress_bar;
	protected boolean isContainTitleBar;
	protected String titleName;
	protected boolean isShow;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(WebView webView) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient(progress_bar, context));
	}

	protected void backOperate() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
