/*
 * Draws a vertical wheel of strings centred on the selected index and changes that index from
 * touch input. setData copies the list and selects its first entry. select is the one path that
 * changes selected, redraws and calls the listener, and it ignores out-of-range indexes, so an
 * empty list leaves selected unchanged and draws no text. onTouchEvent turns each drag of a whole
 * item height into a one-step move, and turns a tap away from the middle row into a jump by the
 * tapped offset.
 */
package cn.norvemex.purchase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A list picker: the selected text in the middle (highlighted), its neighbours above and below. A
 * tap on a neighbour or a vertical drag selects another item; every selection is reported.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ITEMS = 5;
	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float itemHeight;
	private final int touchSlop;
	private float downY, lastY;
	private boolean dragging;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		itemHeight = 40 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/** Shows the list with its first item selected, and reports that item. */
	public void setData(List<String> list) {
		data = new ArrayList<String>(list);
		select(0);
	}

	private void select(int index) {
		if (index < 0 || index >= data.size()) {
			return;
		}
		selected = index;
		invalidate();
		if (listener != null) {
			listener.onSelect(data.get(index));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to five item heights (200dp) unless the parent fixes or caps it; width
		// takes what the parent offers.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (VISIBLE_ITEMS * itemHeight), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		// One item beyond the five visible is drawn on each side; with selected 10 that is items 7
		// to 13, clipped to the list's bounds.
		int from = Math.max(0, selected - VISIBLE_ITEMS / 2 - 1);
		int to = Math.min(data.size() - 1, selected + VISIBLE_ITEMS / 2 + 1);
		for (int i = from; i <= to; i++) {
			boolean current = i == selected;
			paint.setColor(current ? 0xFF1E88E5 : 0xFF999999);
			paint.setTextSize((current ? 20 : 15) * density);
			// drawText takes a baseline, so subtracting half of descent plus ascent centres the
			// text on its row.
			float y = centerY + (i - selected) * itemHeight - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			dragging = false;
			// Keeps a scrolling parent from taking over a gesture that started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			// Only whole items count: a 100px drag with 40px items gives 2 steps, and lastY
			// advances 80px, so the other 20px carry toward the next step.
			int steps = (int) ((y - lastY) / itemHeight);
			if (steps != 0) {
				// dragging down brings earlier items to the middle
				lastY += steps * itemHeight;
				int index = Math.max(0, Math.min(data.size() - 1, selected - steps));
				if (index != selected) {
					select(index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// A tap 60px below the centre with 40px items rounds 1.5 to 2 and selects two
				// items further down.
				int offset = Math.round((y - getHeight() / 2f) / itemHeight);
				int index = Math.max(0, Math.min(data.size() - 1, selected + offset));
				if (index != selected) {
					select(index);
				}
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
