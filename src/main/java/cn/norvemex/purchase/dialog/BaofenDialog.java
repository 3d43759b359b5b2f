/*
 * A dialog built entirely in its constructor. It loads the entity's message through the shared
 * ImageLoader into the picture view. Tapping outside closes it without calling the listener, since
 * no cancel listener is set.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.dorridex.zhuanfanew.R;

/**
 * Shows the picture whose URL is the entity's message, with a close button (reported as BtnCancel).
 */
public class BaofenDialog extends Dialog {

	/**
	 * Only BtnCancel is ever sent from this dialog; BtnOk exists but nothing here reports it.
	 */
	public enum YesOrNoType {
		BtnOk, BtnCancel
	}

	public interface OnYesOrNoDialogClickListener {
		void onYesOrNoDialogClick(YesOrNoType yesOrNoType);
	}

	public BaofenDialog(Context context, YesOrNoDialogEntity entity, final OnYesOrNoDialogClickListener listener) {
		super(context, R.style.dialog_re);
		setContentView(R.layout.dialog_baofen);
		setCanceledOnTouchOutside(true);
		ImageLoader.getInstance().displayImage(entity.message, (ImageView) findViewById(R.id.iv_baofen_img));
		findViewById(R.id.bt_baofen_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is called without a null check, so callers must pass one.
				listener.onYesOrNoDialogClick(YesOrNoType.BtnCancel);
			}
		});
	}
}
