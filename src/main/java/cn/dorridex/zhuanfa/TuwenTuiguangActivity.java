/*
 * Shows a paged grid of promotion items fetched from the server's "twtg" endpoint and opens a
 * detail screen for the tapped item. initView wires the grid's scroll and click callbacks to this
 * activity, and initData builds the adapter over the shared datas list, creates the page tracker
 * and requests the first page. Each request sends the tracker's current page as "p". On success
 * the tracker folds the new items into datas, the footer state is set from whether more pages are
 * expected, and the adapter is refreshed. Reaching the bottom of the grid requests the next page,
 * and item clicks read the same datas list that the adapter shows.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.TuwenTuiguangData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.HeaderFooterGridView;

import java.util.ArrayList;
import java.util.List;

public class TuwenTuiguangActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener, AdapterView.OnItemClickListener {

    /**
     * Request id given to addRequestQueue and matched in both response callbacks, so only results
     * of the list request update the grid.
     */
    private final int REQUEST_DATAS = 0;
    private HeaderFooterGridView listview;
    protected List<TuwenTuiguangData> datas;
    private CommonAdapter<TuwenTuiguangData> adapter;
    private PageLoadUtil pageLoadUtil;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tuwentuiguang);
        initTitleBar(getString(R.string.tuwen_tuiguang) ,Constant.DEFAULT_LEFT_BACK,null);
        listview = (HeaderFooterGridView) findViewById(R.id.listview);
        listview.setOnMyScrollListener(this,true,true);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        datas = new ArrayList<TuwenTuiguangData>();
        // The adapter holds the same datas list that onResponseSuccess fills, so calling
        // notifyDataSetChanged after a merge is enough to redraw. Each row shows that item's image
        // URL and title.
        adapter = new CommonAdapter<TuwenTuiguangData>(context, datas, R.layout.item_tuwentuiguang) {
            @Override
            public void convert(BaseViewHolder holder, TuwenTuiguangData itemData, int position,
                                final ViewGroup parent) {
                holder.setImageByUrl(R.id.iv_img, itemData.getPic(), ImageUtils.imgOptionsBig);
                holder.setText(R.id.tv_title,itemData.getTit());
            }
        };
        listview.setAdapter(adapter);
        // Must exist before requestGoodsDatas runs on the next line, because that call reads the
        // tracker.
        pageLoadUtil=new PageLoadUtil(15);
        requestGoodsDatas(true);
    }

    @Override
    protected void processClick(View v) {

    }

    private void requestGoodsDatas(boolean isRefresh) {
        // The tracker is updated before getCurrentPage is read, so the "p" parameter reflects
        // whether this call is a refresh or a next-page load.
        pageLoadUtil.updataPage(isRefresh);
        if(isRefresh) {
            // Only a refresh shows the progress bar. Next-page loads from scrolling show none.
            showProgressBar(null);
        }
        PureListRequest<TuwenTuiguangData, MamaHaoServerError> req = new PureListRequest<>(
                context, "twtg", this, TuwenTuiguangData.class);
        req.setParam("p",String.valueOf(pageLoadUtil.getCurrentPage()));
        // The REQUEST_DATAS id comes back in the ReqTag, which is how the callbacks below tell
        // this request apart.
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                List<TuwenTuiguangData> newDatas = (List<TuwenTuiguangData>) data;
                // The tracker merges newDatas into the shared list. The footer is set to state 1
                // when it judges more pages exist and to state 2 when it does not.
                pageLoadUtil.handleDatas(datas, newDatas);
                if (pageLoadUtil.judgeHasMoreData(newDatas)) {
                    listview.setFooterState(1);
                } else {
                    listview.setFooterState(2);
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // A failed load puts the footer back to state 1 only when isResetData returns
                // false. Otherwise the footer is left as it was.
                if (!pageLoadUtil.isResetData()) {
                    listview.setFooterState(1);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly. The item's id goes out as the "id" extra, which the
        // detail screen sends with its request.
        startActivity(new Intent(context,TuwenTuiguangDetailActivity.class).putExtra("id",datas.get(position).getId()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSrollToBottom() {
        // Scrolling to the bottom passes false, so the next page is loaded rather than the list
        // being refreshed.
        requestGoodsDatas(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
