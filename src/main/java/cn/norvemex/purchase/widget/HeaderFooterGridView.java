package cn.norvemex.purchase.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with a load-more footer (see FooterListViewUtil). The adapter given to setAdapter is
 * wrapped: its items, empty cells to the end of the last row, then a row whose first cell holds
 * the footer across the grid's width. Uses the numColumns set on the grid (1 if auto_fit).
 */
public class HeaderFooterGridView extends GridView {
	private final FooterListViewUtil footerUtil;
	private final FrameLayout footerCell;
	private int requestedColumns; // no initializer: set from XML while GridView's constructor runs

	public HeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerUtil = new FooterListViewUtil(context);
		footerCell = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				HeaderFooterGridView grid = HeaderFooterGridView.this;
				int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		footerCell.addView(footerUtil.footer);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new FooterAdapter(adapter));
	}

	public void setOnMyScrollListener(FooterListViewUtil.FooterScrollListener listener, boolean pauseOnScroll,
			boolean pauseOnFling) {
		footerUtil.attach(this, listener, pauseOnScroll, pauseOnFling);
	}

	/** 1 more may follow, 2 no more. */
	public void setFooterState(int state) {
		footerUtil.setFooterState(state);
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	private int columns() {
		return requestedColumns > 0 ? requestedColumns : 1;
	}

	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter inner;

		FooterAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		private int footerPosition() {
			int n = columns();
			return (inner.getCount() + n - 1) / n * n;
		}

		@Override
		public int getCount() {
			return footerPosition() + columns();
		}

		@Override
		public Object getItem(int position) {
			return position < inner.getCount() ? inner.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < inner.getCount() ? inner.getItemId(position) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < inner.getCount() && inner.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < inner.getCount() ? inner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < inner.getCount()) {
				return inner.getView(position, convertView, parent);
			}
			return position == footerPosition() ? footerCell : new View(getContext());
		}

		// The wrapped adapter's notifyDataSetChanged reaches the grid directly.
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
