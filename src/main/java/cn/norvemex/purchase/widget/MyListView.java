/*
 * A ListView whose last row is the load-more footer; the scroll listener and the footer state are
 * passed straight on to FooterListViewUtil.
 */
package cn.norvemex.purchase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView with a load-more footer (see FooterListViewUtil).
 */
public class MyListView extends ListView {
	private final FooterListViewUtil footerUtil;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerUtil = new FooterListViewUtil(context);
		// Added once, at construction; isSelectable false keeps the footer from acting as a
		// clickable item.
		addFooterView(footerUtil.footer, null, false);
	}

	public void setOnMyScrollListener(FooterListViewUtil.FooterScrollListener listener, boolean pauseOnScroll,
			boolean pauseOnFling) {
		footerUtil.attach(this, listener, pauseOnScroll, pauseOnFling);
	}

	/** 1 more may follow, 2 no more. */
	public void setFooterState(int state) {
		footerUtil.setFooterState(state);
	}
}
