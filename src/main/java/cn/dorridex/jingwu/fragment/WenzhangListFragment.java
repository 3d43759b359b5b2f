/*
 * Shows a paged list of articles for one id and opens an article detail screen when a row is
 * tapped. initData builds the list, adapter and page helper, then requests the first page;
 * reaching the bottom of the list requests another. Each response arrives as a WenzhangList whose
 * news entries PageLoadUtil merges into datas, after which the footer and adapter are updated. The
 * id must be set through setId before initData runs, because it goes into every request.
 */
package cn.dorridex.jingwu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfa.AnliDetailActivity;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.domain.WenzhangListData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class WenzhangListFragment extends BaseFragment implements FooterListViewUtil.FooterScrollListener,
		AdapterView.OnItemClickListener {

	private MyListView listview;
	private final int REQUEST_DATAS = 0;
	protected List<WenzhangListData> datas;
	private CommonAdapter<WenzhangListData> adapter;
	private PageLoadUtil pageLoadUtil;
	/**
	 * Set by setId and used in the request path and parameters; nothing here changes it
	 * afterwards.
	 */
	private String id;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View viewRoot = View.inflate(getActivity(), R.layout.activity_shipintuiguang, null);
		return viewRoot;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		findView(R.id.title_bar).setVisibility(View.GONE);
		listview = (MyListView) findView(R.id.listview);
		listview.setOnMyScrollListener(this, true, true);
		listview.setOnItemClickListener(this);

		// datas is shared with the adapter, so merges into it show after notifyDataSetChanged.
		datas = new ArrayList<WenzhangListData>();
		adapter = new CommonAdapter<WenzhangListData>(context, datas, R.layout.item_wenzhang_list) {

			@Override
			public void convert(BaseViewHolder holder, final WenzhangListData itemData, final int position,
					ViewGroup parent) {
				holder.setImageByUrl(R.id.iv_img, itemData.getImg(), ImageUtils.imgOptionsBig);
				holder.setText(R.id.tv_title, itemData.getTitle());
			}
		};
		listview.setAdapter(adapter);
		// Created before the first request, which updates page state through it.
		pageLoadUtil = new PageLoadUtil(100);

		requestGoodsDatas(true);
	}

	public void setId(String id) {
		this.id = id;
	}

	private void requestGoodsDatas(boolean isRefresh) {
		// A refresh shows the progress bar; loading more shows none.
		pageLoadUtil.updataPage(isRefresh);

		if (isRefresh) {
			baseActivity.showProgressBar(this);
		}
		final BeanRequest<WenzhangList, DefaultMamahaoServerError> req;

		// The id appears both in the path's query string and as the id parameter.
		req = new BeanRequest<WenzhangList, DefaultMamahaoServerError>(context, "articlescrap?id=" + id, this,
				WenzhangList.class);
		req.setParam("id", id);
		// The page number is read after updataPage has run for this load.
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		baseActivity.addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			final List<WenzhangListData> newDatas = ((WenzhangList) data).getNews();
			pageLoadUtil.handleDatas(datas, newDatas);
			// Footer state 1 is kept while more data is judged to exist, and state 2 is set
			// otherwise.
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}
			adapter.notifyDataSetChanged();
			break;

		}

	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		// Only a failure that pageLoadUtil reports as not a reset restores the footer; otherwise
		// it is left alone.
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// 加载失败将footerview换回原来的showmore
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes datas directly; the extras carry the item's xgid as URI, its id, title
		// and image, plus a flag to show the title bar.
		startActivity(new Intent(context, AnliDetailActivity.class).putExtra("URI", datas.get(position).getXgid())
				.putExtra("id", datas.get(position).getId()).putExtra("title", datas.get(position).getTitle())
				.putExtra("image", datas.get(position).getImg()).putExtra("ishowTitlebar", true));
	}

	@Override
	protected void processClick(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSrollToBottom() {
		// Requests more articles without the progress bar.
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Mirrors the response body, whose news field holds one page of articles.
	 */
	public class WenzhangList {
		private List<WenzhangListData> news;

		public List<WenzhangListData> getNews() {
			return news;
		}

		public void setNews(List<WenzhangListData> news) {
			this.news = news;
		}
	}
}
