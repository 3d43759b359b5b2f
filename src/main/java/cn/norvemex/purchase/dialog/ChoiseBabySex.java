/*
 * The layout and both button listeners are set up in the constructor, and the dialog itself
 * handles both clicks.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.dorridex.zhuanfanew.R;

/**
 * Choice of sex: 帅哥 reports 1, 美女 reports 2, then the dialog closes.
 */
public class ChoiseBabySex extends Dialog implements View.OnClickListener {

	public interface OnForResultCallBack {
		void onCallBack(int result);
	}

	private OnForResultCallBack callBack;

	public ChoiseBabySex(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_choise_sex);
		findViewById(R.id.bt_sex_male).setOnClickListener(this);
		findViewById(R.id.bt_sex_female).setOnClickListener(this);
	}

	/**
	 * This must be set before any click, since onClick calls it without a null check.
	 */
	public void setOnForResultCallBack(OnForResultCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any id other than the female button reports 1.
		callBack.onCallBack(v.getId() == R.id.bt_sex_female ? 2 : 1);
	}
}
