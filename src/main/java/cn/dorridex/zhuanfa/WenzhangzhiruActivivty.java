/*
 * Loads a fixed web page in a WebView and collects a title and a number to open
 * ZhiruURLguanggaoActivity. The web view fits the page to the screen width and allows zoom.
 * Tapping bt_import_num first requires a non-empty title, showing a toast if it is missing. It
 * then passes the number as "wenzhang" and the title as "wenzhangtitle".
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

public class WenzhangzhiruActivivty extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wenzhangzhiru);
        initTitleBar(getString(R.string.wenzhang_zhiru), Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.bt_import_num).setOnClickListener(this);
        WebView mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // A wide viewport with overview mode lays the page out at its own width and zooms out to
        // fit; the zoom settings let the user enlarge it.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        mWebView.loadUrl("http://courses.example/Public/newsinstruction.html");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_import_num:
                String title = findTextView(R.id.et_title).getText().toString();
                if (TextUtils.isEmpty(title)) {
                    showToast("请输入标题");
                    return;
                }
                String num = findTextView(R.id.et_nums).getText().toString();
                // An empty number ends the tap without any message, unlike an empty title.
                if (!TextUtils.isEmpty(num)) {
                    startActivity(new Intent(context, ZhiruURLguanggaoActivity.class).putExtra("wenzhang", num).putExtra("wenzhangtitle", title));
                }
                break;
        }
    }
}
