package cn.norvemex.purchase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A check box drawn as a small square: filled blue when checked, white with a grey border when
 * not. A click toggles it before the view's OnClickListener runs.
 */
public class MyCheckBox extends ImageView {
	private final GradientDrawable box = new GradientDrawable();
	private boolean checked;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (22 * density);
		box.setSize(size, size);
		box.setCornerRadius(3 * density);
		setScaleType(ScaleType.CENTER);
		setImageDrawable(box);
		setClickable(true);
		setIsChecked(false);
	}

	@Override
	public boolean performClick() {
		setIsChecked(!checked);
		return super.performClick();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setIsChecked(boolean isChecked) {
		checked = isChecked;
		setSelected(isChecked);
		float density = getResources().getDisplayMetrics().density;
		box.setColor(isChecked ? 0xFF1E88E5 : Color.WHITE);
		box.setStroke((int) (2 * density), isChecked ? 0xFF1E88E5 : 0xFF999999);
		invalidate();
	}
}
