/*
 * Shows an instruction page in a WebView and a form for an article title and link. Pressing the
 * import button requires a title. A non-empty link then opens AnliDetailActivity with the link,
 * the title and display flags as extras.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

public class URLzhiruActivivty extends BaseActivity {


    @Override
    protected void initView() {
        setContentView(R.layout.activity_urlzhiru);
        initTitleBar(getString(R.string.url_wenzhang_zhiru),Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.bt_import_num).setOnClickListener(this);
        WebView mWebView = (WebView) findViewById(R.id.webview);
        WebSettings mWebSettings = mWebView.getSettings();
        // A wide viewport with overview mode fits the page's width to the screen, and zoom stays
        // available for reading it.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebView.loadUrl("http://app-server.example/Public/urlinstruction.html");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_import_num:
                String title=findTextView(R.id.et_title).getText().toString();
                // An empty title stops here with a toast, before the link is read.
                if (TextUtils.isEmpty(title)) {
                    showToast("请输入标题");
                    return;
                }

                String nums = findTextView(R.id.et_nums).getText().toString();
                // An empty link returns silently with no message. The entered text is passed
                // unchanged as "URI", and the typed title is passed as "wenzhangtitle".
                if(!TextUtils.isEmpty(nums)){
                    startActivity(new Intent(context, AnliDetailActivity.class).putExtra("URI", nums)
                            .putExtra("title","赚法")
                            .putExtra("rightTitle", R.drawable.jjr_ic_sharh).putExtra("wenzhangtitle",title)
                            .putExtra("ishowTitlebar", true).putExtra("isUrlzhiru",true));

                }
                break;
        }


    }
}
