/*
 * Lets the user pick an industry from a server-supplied list in a bottom picker sheet and type a
 * keyword, then opens SearchResActivity with "industry keyword" as the "key" extra. The first tap
 * on the type row fetches the list, and the response fills the cached hangyes list and opens the
 * picker. Later taps reuse that cache. The OK button requires an industry and a keyword of at
 * least four characters.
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
import cn.norvemex.purchase.domain.HangyeData;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class JingzhunsskeyuanActivivty extends BaseActivity {
	/**
	 * Request id matched in onResponseSuccess to recognise the list response.
	 */
	private final int REQUEST_DATAS = 0;
	private String hangye;
	/**
	 * Cache of industry names; while it is empty, a tap on the type row fetches from the server
	 * instead of opening the picker.
	 */
	private List<String> hangyes = new ArrayList<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jingzhunsskeyuan);
		initTitleBar(getString(R.string.jingzhun_ss_keyuan),
				Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.rl_type).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			if (TextUtils.isEmpty(hangye)) {
				showToast("请选择行业");
			} else {
				String content = findTextView(R.id.et_content).getText()
						.toString();
				// Length is counted in characters: "abc" is rejected, while "abcd" with industry X
				// gives the key "X abcd".
				if (TextUtils.isEmpty(content) || content.length() < 4) {
					showToast("关键词不得低于4个字");
				} else {
					startActivity(new Intent(context, SearchResActivity.class)
							.putExtra("key", hangye + " " + content));
				}
			}
			break;
		case R.id.rl_type:
			// An empty cache triggers a fetch, and the response handler then opens the picker
			// itself.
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
				"http://service.example/Home/Ios/endedlist");
		addRequestQueue(req, REQUEST_DATAS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<HangyeData> ds = (List<HangyeData>) data;
			// Every returned category name is appended, in server order, which becomes the
			// picker's item order.
			for (HangyeData d : ds) {
				hangyes.add(d.getCatename());
			}
			showPickerDialog(0, hangyes);
			break;

		default:
			break;
		}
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
		// Full width with content height at the bottom gives the dialog an action-sheet layout.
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
				// Only OK commits the selection to hangye and tv_type; cancel leaves the previous
				// choice in place.
				hangye = result[0];
				setText(R.id.tv_type, hangye);
				dialog.cancel();
			}
		});
	}
}
