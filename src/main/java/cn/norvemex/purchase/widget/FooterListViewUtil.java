/*
 * Drives the load-more footer shared by MyListView and HeaderFooterGridView. The owning view
 * places footer in its layout, attach installs the scroll handling, and setFooterState changes
 * what the footer shows. Scroll events arrive through UIL's PauseOnScrollListener, which passes
 * them on to this class. This class forwards each event to the caller's listener before it checks
 * for the end of the list, and the caller must set state 1 again after each page loads to re-arm
 * the report.
 */
package cn.norvemex.purchase.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import cn.dorridex.zhuanfanew.R;

/**
 * Footer of MyListView and HeaderFooterGridView. State 0 shows nothing, 1 "加载更多…", 2 "没有更多了".
 * While in state 1, reaching the end of the list calls onSrollToBottom once; the next call needs a
 * new setFooterState(1).
 */
public class FooterListViewUtil implements AbsListView.OnScrollListener {

	public interface FooterScrollListener extends AbsListView.OnScrollListener {
		void onSrollToBottom();
	}

	final TextView footer;
	private FooterScrollListener listener;
	private int state;
	private boolean reported;

	FooterListViewUtil(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// 12dp of padding on every side, converted to pixels for the screen density.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		setFooterState(0);
	}

	/** pauseOnScroll / pauseOnFling pause image loading (UIL) while the list moves. */
	void attach(AbsListView list, FooterScrollListener l, boolean pauseOnScroll, boolean pauseOnFling) {
		listener = l;
		list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, this));
	}

	void setFooterState(int state) {
		this.state = state;
		// Any new state, even 1 again, re-arms the single bottom report.
		reported = false;
		footer.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
		footer.setText(state == 1 ? R.string.widget_footer_more : R.string.widget_footer_no_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listener != null) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listener == null) {
			return;
		}
		listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// With 20 rows, first visible 15 and 5 visible gives 15 + 5 >= 20, so the report fires; an
		// empty list, with 0 rows, never fires.
		if (state == 1 && !reported && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			reported = true;
			listener.onSrollToBottom();
		}
	}
}
