/*
 * Lets the user pick a province, city and area through an address dialog and an industry through a
 * bottom picker sheet, then opens SearchResActivity with all four values joined by spaces as the
 * "key" extra. The address dialog reports back through onCallBack, which trims administrative
 * suffixes before storing and showing the names. The industry list is fetched from the server on
 * the first tap of the industry row. The list response fills the shared hangyes field and opens
 * the picker, and later taps reuse that list. The OK button checks that a province and an industry
 * are set before launching the search.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.domain.HangyeData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class HangyeKeyuanActivity extends BaseActivity implements ChoiceAddressDialog.OnForResultCallBack {
	/**
	 * Address dialog built once in initView; all three address rows open it, and it reports the
	 * choice through onCallBack.
	 */
	private ChoiceAddressDialog mDialog;
	/**
	 * Request id passed to addRequestQueue and matched in onResponseSuccess to recognise the
	 * industry-list response.
	 */
	private final int REQUEST_DATAS = 0;
	/**
	 * Written only by onCallBack after a successful choice; province also serves as the "address
	 * chosen" check for the OK button.
	 */
	private String province, city, area;
	private String hangye;
	/**
	 * Cache of industry names; it stays empty until the first list response arrives, and that
	 * decides whether a tap on the industry row fetches or just shows the picker.
	 */
	private List<String> hangyes = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_hangyekeyuan);
		initTitleBar(getString(R.string.hangye_keyuan),
				Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.rl_province).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_area).setOnClickListener(this);
		findViewById(R.id.rl_hangye).setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		mDialog = new ChoiceAddressDialog(this, R.style.dialog_re);
		// The area level is included because all three address fields are shown and sent to the
		// search.
		mDialog.setIsShowArea(true);
		mDialog.setOnForResultCallBack(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// Only province is tested, since onCallBack sets all three address fields together.
			if (TextUtils.isEmpty(province)) {
				showToast("请选择区域");
			} else if (TextUtils.isEmpty(hangye)) {
				showToast("请选择行业");
			} else
				startActivity(new Intent(context, SearchResActivity.class)
						.putExtra(
								"key",
								new StringBuilder().append(province).append(" ")
										.append(city).append(" ").append(area)
										.append(" ").append(hangye).toString()));
			break;
		case R.id.rl_province:
		case R.id.rl_city:
		case R.id.rl_area:
			// Each of the three rows opens the same dialog, which picks all three levels at once.
			mDialog.show();
			break;
		case R.id.rl_hangye:
			// An empty cache triggers a fetch, and the response handler then opens the picker
			// itself, so the user sees the picker either way.
			if (hangyes == null || hangyes.size() <= 0)
				requestGoodsDatas();
			else
				showPickerDialog(0, hangyes);
			break;
		}
	}

	private void requestGoodsDatas() {
		showProgressBar(null);
		PureListRequest<HangyeData, MamaHaoServerError> req = new PureListRequest<HangyeData, MamaHaoServerError>(
				context, "hd", this, HangyeData.class,
				"http://service.example/Home/Ios/tradelist");
		addRequestQueue(req, REQUEST_DATAS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// Every returned category name is appended to the cache, in server order, which
			// becomes the picker's item order.
			List<HangyeData> ds = (List<HangyeData>) data;
			for (HangyeData d : ds) {
				hangyes.add(d.getCatename());
			}
			showPickerDialog(0, hangyes);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
	}

	private void showPickerDialog(int type, List<String> list) {
		// A one-element array lets the anonymous listener record the current wheel selection,
		// since captured locals must be final.
		final String[] result = new String[1];

		View outerView = LayoutInflater.from(this).inflate(
				R.layout.dialog_machine_lease_picker_view, null);
		PickerView pv = (PickerView) outerView.findViewById(R.id.pick_view);
		pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				result[0] = text;
			}
		});
		pv.setData(list);

		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.setContentView(outerView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Full width with content height, anchored at the bottom, gives the dialog an action-sheet
		// layout.
		dialogWindow.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();

		Button btnCancel = (Button) outerView
				.findViewById(R.id.btn_wheel_view_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btnOk = (Button) outerView
				.findViewById(R.id.btn_wheel_view_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the OK button commits the wheel selection to hangye and its label; cancel
				// discards it.
				hangye = result[0];
				setText(R.id.tv_hangye, hangye);
				dialog.cancel();
			}
		});
	}

	@Override
	public void onCallBack(boolean isSucced, String province, String city,
			String area) {
		if (isSucced) {
			String provincea = province.trim();
			String citya = city.trim();
			String areaa = area.trim();
			// Strip the administrative suffixes from province and city names
			if (provincea.endsWith("省"))
				provincea = provincea.substring(0, provincea.length() - 1);
			// A province ending in 省 or 市 loses that character, so "北京市" is stored as "北京".
			if (provincea.endsWith("市"))
				provincea = provincea.substring(0, provincea.length() - 1);
			if (citya.endsWith("市"))
				citya = citya.substring(0, citya.length() - 1);
			// A city ending in 地区 loses both characters, hence the length minus 2.
			if (citya.endsWith("地区"))
				citya = citya.substring(0, citya.length() - 2);
			this.province = provincea.trim();
			this.city = citya.trim();
			// The area is stored trimmed but keeps its suffix.
			this.area = areaa;
			setText(R.id.tv_province, provincea);
			setText(R.id.tv_city, citya);
			setText(R.id.tv_area, areaa);
		}
	}
}
