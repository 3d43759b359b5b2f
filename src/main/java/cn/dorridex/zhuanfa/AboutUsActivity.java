/*
 * Shows the app version and this device's identifier, loads an informational web page, and offers
 * two forms that post to the server. When no user is logged in, an activation form (code, phone,
 * WeChat id and agreement checkbox) is revealed. Its confirm button is enabled only while the code
 * is non-blank and the box is checked, and a successful activation hides the form and marks the
 * app state as activated. A feedback form lets the user pick a category from a bottom-sheet picker
 * and send a description. Each request is queued with one of the REQUEST_ ids, and
 * onResponseSuccess switches on that id to apply the result.
 */
package cn.dorridex.zhuanfa;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.MyCheckBox;
import cn.norvemex.purchase.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们界面
 */
@SuppressLint("NewApi")
public class AboutUsActivity extends BaseActivity {

	/**
	 * Request ids passed to addRequestQueue; onResponseSuccess reads them back from the ReqTag to
	 * tell which call finished.
	 */
	private final int REQUEST_SUBMIT = 2;
	private final int REQUEST_ABOUT = 3;
	private final int REQUEST_YIJIAN = 5;
	/**
	 * These three views are looked up and given listeners only in the not-logged-in branch of
	 * initData, so they stay null otherwise; every method that touches them is reached only
	 * through those listeners.
	 */
	private MyCheckBox checkbox;
	private EditText et_number;
	private Button bt_ok;
	/**
	 * Feedback categories shown by the picker, filled in initData with a blank first entry before
	 * the two labelled ones.
	 */
	private List<String> types;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about_us);
		initTitleBar(getString(R.string.about_software), Constant.DEFAULT_LEFT_BACK, null);
		setText(R.id.tv_verson, CommonUtils.getAppVersion(context));
	}

	@Override
	protected void initData() {

		setText(R.id.tv_number, MyApplication.getInstance().getDeviceId(context));

		WebView mWebView = (WebView) findViewById(R.id.webview);
		// 设置WebView属性
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// Every link clicked inside the page is handed to jumpToWebview, and returning true stops
		// this WebView from navigating itself, so the embedded page stays in place.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				jumpToWebview(url, "", true);
				return true;
			}
		});

		if (!MyApplication.getInstance().isUserLogin()) {
			setText(R.id.tv_state, getString(R.string.weijihuo));
			findViewById(R.id.ll_et).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_agreement).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.view_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.view_wx).setVisibility(View.VISIBLE);
			checkbox = (MyCheckBox) findViewById(R.id.checkbox);
			et_number = (EditText) findViewById(R.id.et_number);
			bt_ok = (Button) findViewById(R.id.bt_ok);
			bt_ok.setOnClickListener(this);
			checkbox.setOnClickListener(this);
			findViewById(R.id.tv_argeement).setOnClickListener(this);
			// Re-evaluates the confirm button on every edit, so typing or clearing the code
			// toggles it immediately.
			et_number.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					setButtonState(checkButtonIsOk());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		mWebView.loadUrl("http://service.example/que/t4");
		findViewById(R.id.bt_submit).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.bt_yijian_submit).setOnClickListener(this);

		types = new ArrayList<>();
		types.add("");
		types.add("投诉举报");
		types.add("意见建议");
		requestAbout();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		// Ticking or unticking the agreement runs the same check the text watcher uses.
		case R.id.checkbox:
			setButtonState(checkButtonIsOk());
			break;
		case R.id.bt_ok:
			// The trimmed code is passed in; the phone and WeChat id are read and checked inside
			// requestSubmit.
			requestSubmit(et_number.getText().toString().trim());
			break;
		case R.id.bt_submit:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 复制
			cm.setText(MyApplication.getInstance().getDeviceId(context));
			showToast("复制到粘贴板成功");
			break;
		case R.id.tv_argeement:
			startActivity(new Intent(context, WebViewActivity.class).putExtra("title", "用户使用协议")
					.putExtra("URI", Constant.URL_AGREEMENT).putExtra("ishowTitlebar", true));
			break;
		case R.id.rl_sex:
			showPickerDialog(types);
			break;
		case R.id.bt_yijian_submit:
			requestSuggest();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops with a toast at the first empty field, checking the phone before the WeChat id, so
	 * nothing is sent until both are filled. The code itself is not checked here because the
	 * button stays disabled while it is blank.
	 */
	private void requestSubmit(String con) {
		CharSequence phone = findTextView(R.id.et_phone).getText();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			return;
		}
		CharSequence wx = findTextView(R.id.et_wx).getText();
		if (TextUtils.isEmpty(wx)) {
			showToast("请输入微信号");
			return;
		}
		showProgressBar(null);
		// Sent as the "doreg" action with the device id as cid; on success onResponseSuccess
		// stores the state "1".
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "doreg", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("code", con);
		req.setParam("phone", phone.toString());
		req.setParam("wxid", wx.toString());
		addRequestQueue(req, REQUEST_SUBMIT, new ReqTag.Builder().handleSimpleRes(true));
	}

	private void requestSuggest() {
		CharSequence contents = findTextView(R.id.et_miaosu).getText();
		if (TextUtils.isEmpty(contents)) {
			showToast("请输入描述内容");
			return;
		}
		showProgressBar(null);
		// Uses the same action name, but passes an explicit feedback endpoint URL.
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "doreg", this,
				"http://service.example/Home/Ios/addfeedback");
		String type = findTextView(R.id.tv_type).getText().toString();
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		// Only the complaint label maps to "1"; the suggestion label or a blank selection sends
		// "0". For example, tv_type "意见建议" gives qtype "0".
		req.setParam("qtype", "投诉举报".equals(type) ? "1" : "0");
		req.setParam("contents", contents.toString());
		addRequestQueue(req, REQUEST_YIJIAN, new ReqTag.Builder().handleSimpleRes(true));
	}

	private void requestAbout() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "about", this);
		addRequestQueue(req, REQUEST_ABOUT);
	}

	@Override
	protected void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_SUBMIT:
			showToast(getString(R.string.jihuo_ok));
			// Stores the activated state globally, then swaps the label and hides the code,
			// agreement and button rows; the phone and WeChat rows made visible in initData are
			// left as they are.
			MyApplication.getInstance().setState("1");
			setText(R.id.tv_state, getString(R.string.yijihuo));
			findViewById(R.id.ll_et).setVisibility(View.GONE);
			findViewById(R.id.ll_agreement).setVisibility(View.GONE);
			findViewById(R.id.bt_ok).setVisibility(View.GONE);
			break;
		case REQUEST_YIJIAN:
			showToast("提交成功");
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

	/**
	 * 设置按钮是否可点击和背景
	 *
	 * @param isEnabled
	 */
	private void setButtonState(boolean isEnabled) {
		// The enabled state and the background change together: yellow when usable, gray when not.
		if (isEnabled) {
			bt_ok.setEnabled(true);
			bt_ok.setBackgroundResource(R.drawable.bt_bottom_yellow);
		} else {
			bt_ok.setEnabled(false);
			bt_ok.setBackgroundResource(R.drawable.bt_bottom_gray);
		}
	}

	/**
	 * 验证按钮是否可用
	 */
	private boolean checkButtonIsOk() {
		// Whitespace-only input counts as empty because of trim, so "  " keeps the button
		// disabled.
		String number = et_number.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return checkbox.isChecked();
	}

	private void showPickerDialog(List<String> list) {
		// A one-element array lets the anonymous listener store the latest selection for the OK
		// handler to read.
		final String[] result = new String[1];
		View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_machine_lease_picker_view, null);
		PickerView pv = (PickerView) outerView.findViewById(R.id.pick_view);
		pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				result[0] = text;
			}
		});
		pv.setData(list);

		// Shown as a full-width sheet anchored to the bottom of the screen.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.setContentView(outerView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

		final Button btnCancel = (Button) outerView.findViewById(R.id.btn_wheel_view_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		final Button btnOk = (Button) outerView.findViewById(R.id.btn_wheel_view_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the last selected category into tv_type, which requestSuggest later reads
				// to derive qtype.
				setText(R.id.tv_type, result[0]);

				dialog.cancel();
			}
		});

	}
}
