package cn.norvemex.purchase.utils;

import java.util.List;

/**
 * Page bookkeeping of a paged list. Pages are numbered from 1. A failed "more" load (no
 * handleDatas call) asks for the same page again next time.
 */
public class PageLoadUtil {
	private final int pageSize;
	private int currentPage = 1;
	private int loadedPage = 0;
	private boolean resetData = true;

	public PageLoadUtil(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Before a request: a refresh goes back to page 1, otherwise to the page after the last loaded one. */
	public void updataPage(boolean isRefresh) {
		resetData = isRefresh;
		currentPage = isRefresh ? 1 : loadedPage + 1;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** Whether the current request is a refresh (replaces the list). */
	public boolean isResetData() {
		return resetData;
	}

	/** Puts a page into datas: replaces its content on refresh, appends otherwise. */
	public <T> void handleDatas(List<T> datas, List<? extends T> newDatas) {
		if (resetData) {
			datas.clear();
		}
		if (newDatas != null) {
			datas.addAll(newDatas);
		}
		loadedPage = currentPage;
	}

	/** A full page came, so another may follow. */
	public boolean judgeHasMoreData(List<?> newDatas) {
		return newDatas != null && newDatas.size() >= pageSize;
	}
}
