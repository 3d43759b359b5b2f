package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

/**
 * A message with a cancel and an ok button; a button whose text is empty is hidden. A click on a
 * button closes the dialog and reports which one.
 */
public class YesOrNoDialog extends Dialog {

	public enum YesOrNoType {
		BtnOk, BtnCancel
	}

	public interface OnYesOrNoDialogClickListener {
		void onYesOrNoDialogClick(YesOrNoType yesOrNoType);
	}

	public YesOrNoDialog(Context context, YesOrNoDialogEntity entity, final OnYesOrNoDialogClickListener listener) {
		super(context, R.style.dialog_re);
		setContentView(R.layout.dialog_yes_or_no);
		((TextView) findViewById(R.id.tv_yesno_message)).setText(entity.message);
		setButton(R.id.bt_yesno_cancel, entity.cancelText, YesOrNoType.BtnCancel, listener);
		setButton(R.id.bt_yesno_ok, entity.okText, YesOrNoType.BtnOk, listener);
	}

	private void setButton(int id, String text, final YesOrNoType type, final OnYesOrNoDialogClickListener listener) {
		Button button = (Button) findViewById(id);
		if (TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onYesOrNoDialogClick(type);
			}
		});
	}
}
