/*
 * Shows a web page from the intent's URI extra in a WebView, with an optional title bar, a
 * progress bar driven by load progress, an optional share action and a bottom button. initView
 * reads the intent extras into fields, sets up the WebView clients and loads the URI. onResume
 * then loads the static shareUrl over it when one is set. A click on the title bar's right button
 * builds a share sheet from shareUrl and the title and image extras. The bottom button opens one
 * of two follow-on activities, chosen by the isUrlzhiru flag, and forwards some of this intent's
 * extras to it.
 */
package cn.dorridex.zhuanfa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.dorridex.zhuanfanew.R;
import cn.sharesdk.framework.ShareSDK;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.onekeyshare.OnekeyShare;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.MyWebViewClient;

public class AnliDetailActivity extends BaseWebView {
    /**
     * Filled from the URI and htmlContent extras in initView; url is the address that gets loaded.
     */
    String htmlContent = "", url = "";

    private WebView mWebView;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView() {
        setContentView(R.layout.common_webview);
        // The title bar is made visible only when ishowTitlebar is true; otherwise its visibility
        // is left as the layout sets it.
        if (getIntentExtra("ishowTitlebar", false)) {
            this.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);

            initTitleBar(this.getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
        }
        progress_bar = (ProgressBar) findViewById(R.id.common_webview_progress);
        mWebView = (WebView) findViewById(R.id.common_webview);
        isContainTitleBar = true;
        // When the intent has no extras at all, the fields keep their empty-string defaults; when
        // extras exist but a key is missing, getStringExtra gives null for that field.
        if (this.getIntent().getExtras() != null) {
            url = this.getIntent().getStringExtra("URI");
            titleName = this.getIntent().getStringExtra("title");
            htmlContent = this.getIntent().getStringExtra("htmlContent");
        }

        // shareUrl is static and shared by every instance, so it is cleared here before
        // shouldShare can set it again; otherwise a value from an earlier page would reach
        // onResume and share().
        shareUrl = "";
        // Falls back to the WebView's current title only when the intent gave no title.
        if (TextUtils.isEmpty(titleName) && !TextUtils.isEmpty(mWebView.getTitle())) {
            titleName = mWebView.getTitle();
        }
        if (getIntentExtra("shouldShare", false)) {
            shareUrl = getIntentExtra("shareUrl");
        }
        // With sharing on, the title bar is set up a second time, now with a right-hand label.
        // This follows the first call, which may have used the raw title extra.
        if (getIntentExtra("shouldShare", false)) {
            initTitleBar(titleName, Constant.DEFAULT_LEFT_BACK, "分享");
        }

        mWebView.setWebViewClient(new MyWebViewClient(progress_bar, context));
        // Progress updates drive the same bar that MyWebViewClient is given. A received page title
        // replaces the title-bar text only when titleName is still empty.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress_bar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(titleName)) setText(R.id.tv_title_bar, title);
            }
        });

        initWebView(mWebView);
        // The bottom button stays visible unless shouldHideBt is true.
        if (getIntentExtra("shouldHideBt", false)) {
            findViewById(R.id.bt_ok).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_ok).setVisibility(View.VISIBLE);
        }
        // Loaded after initWebView, so the base setup applies to this first request; onResume may
        // later load shareUrl over it.
        mWebView.loadUrl(url);

        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a share URL is set, each resume loads it in place of the intent's URI and hides
        // the bottom button, even though initView made that button visible.
        if (!TextUtils.isEmpty(shareUrl)) {
            mWebView.loadUrl(shareUrl);
            findViewById(R.id.bt_ok).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true for back stops the default handling, so leaving the screen depends on
        // backOperate(); other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            backOperate();
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause reloads the current page, so in-page state is reset by the time the user
        // returns.
        mWebView.reload();
        isShow = false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResponseSuccess(ReqTag reqTag, Object data) {
        super.onResponseSuccess(reqTag, data);
    }

    @Override
    protected void onResponseFailure(ReqTag reqTag, MamaHaoServerError response, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(reqTag, response, error);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.bt_title_right:
                share();
                break;

            case R.id.bt_ok:
                // isUrlzhiru picks the target: the URL variant receives the URI and wenzhangtitle
                // extras, the other receives id and newsid.
                if (getIntentExtra("isUrlzhiru", false)) {
                    startActivity(new Intent(context, ZhiruURLguanggaoActivity.class).putExtra("url", this.getIntentExtra("URI")).putExtra("wenzhangtitle", this.getIntentExtra("wenzhangtitle")));
                } else {
                    startActivity(new Intent(context, ZhiruguanggaoActivity.class).putExtra("id", this.getIntentExtra("id")).putExtra("newsid", this.getIntentExtra("newsid")));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Static, so the value outlives this instance and is shared by every AnliDetailActivity;
     * initView resets it each time it runs.
     */
    public static String shareUrl;

    /**
     * Initialises ShareSDK on every call. It then fills a one-key share with shareUrl as the title
     * link, page URL, site and site URL, with empty text and the title extra as the title. The
     * image is set only when the image extra is non-empty.
     */
    private void share() {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(this.getIntentExtra("title"));
        oks.setTitleUrl(shareUrl);
        oks.setText("");
        oks.setUrl(shareUrl);
        oks.setSite(shareUrl);
        oks.setSiteUrl(shareUrl);
        if (!TextUtils.isEmpty(this.getIntentExtra("image"))) {
            oks.setImageUrl(this.getIntentExtra("image"));
        }

        oks.show(this);
    }
}
