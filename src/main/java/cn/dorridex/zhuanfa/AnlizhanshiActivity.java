/*
 * Lists articles in a paged list view, each row showing an image and a title. Tapping a row opens
 * a WebViewActivity for that item. initData binds a CommonAdapter to the datas list and requests
 * the first load, and reaching the bottom of the list requests the next page. PageLoadUtil holds
 * the paging state: updataPage runs before each request, handleDatas merges each response into
 * datas, and judgeHasMoreData picks the footer state.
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
import cn.norvemex.purchase.domain.WenzhangListData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class AnlizhanshiActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener, AdapterView.OnItemClickListener {

    /**
     * Request id matched in both response callbacks to recognise the list request.
     */
    private final int REQUEST_DATAS = 0;
    /**
     * Backing list handed to the adapter; responses are merged into it by handleDatas and then
     * shown with notifyDataSetChanged.
     */
    protected List<WenzhangListData> datas;
    private PageLoadUtil pageLoadUtil;
    private CommonAdapter<WenzhangListData> adapter;
    private MyListView listview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shipintuiguang);
        initTitleBar(getString(R.string.wenzhang_liulan), Constant.DEFAULT_LEFT_BACK, null);
        listview = (MyListView) findViewById(R.id.listview);
        // Registers this activity for scroll callbacks; onSrollToBottom is what triggers loading
        // the next page.
        listview.setOnMyScrollListener(this, true, true);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        datas = new ArrayList();
        adapter = new CommonAdapter<WenzhangListData>(context, datas, R.layout.item_wenzhang_list) {
            @Override
            public void convert(BaseViewHolder helper, WenzhangListData item, int position, ViewGroup parent) {
                helper.setImageByUrl(R.id.iv_img, item.getImg(), ImageUtils.imgOptionsBig);
                helper.setText(R.id.tv_title, item.getTitle());
            }
        };
        listview.setAdapter(adapter);

        // Created before the first request, because requestGoodsDatas reads its page number.
        pageLoadUtil = new PageLoadUtil(10);
        requestGoodsDatas(true);
    }

    @Override
    protected void processClick(View view) {
    }

    // 请求列表数据
    private void requestGoodsDatas(boolean isUpdata) {
        // isUpdata is true for the initial load and false for bottom-of-list loads. The page
        // counter is updated before the request is built, and only a true value shows the blocking
        // progress bar.
        pageLoadUtil.updataPage(isUpdata);
        if (isUpdata) {
            showProgressBar(null);
        }

        PureListRequest<WenzhangListData, MamaHaoServerError> req = new PureListRequest<WenzhangListData, MamaHaoServerError>(
                context, "bition", this, WenzhangListData.class);
        // The page number goes out as the p parameter. It is read after updataPage, so it is the
        // page being asked for.
        req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    public void onResponseSuccess(ReqTag reqTag, Object data) {
        super.onResponseSuccess(reqTag, data);
        switch (reqTag.getReqId()) {
            case REQUEST_DATAS:
                // The PureListRequest was built with WenzhangListData, so the data for this id is
                // cast to a list of that type.
                List<WenzhangListData> beans = (List<WenzhangListData>) data;
                pageLoadUtil.handleDatas(datas, beans);
                // The footer takes state 1 when judgeHasMoreData reports more data and state 2
                // otherwise. The adapter is refreshed after the footer in both cases.
                if (pageLoadUtil.judgeHasMoreData(beans)) {
                    listview.setFooterState(1);
                } else {
                    listview.setFooterState(2);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag reqTag, MamaHaoServerError response, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(reqTag, response, error);
        switch (reqTag.getReqId()) {
            case REQUEST_DATAS:
                // On failure the footer goes back to state 1 only when isResetData is false;
                // otherwise the footer is left as it was.
                if (pageLoadUtil.isResetData() == false) {
                    listview.setFooterState(1);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly. The item's xgid is sent as the URI extra, together with
        // its id, its title and ishowTitlebar set to true.
        startActivity(new Intent(context, WebViewActivity.class).putExtra("URI", datas.get(position).getXgid()).putExtra("id", datas.get(position).getId()).putExtra("title", datas.get(position).getTitle()).putExtra("ishowTitlebar", true));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSrollToBottom() {
        // Each time the bottom is reached, the next page is requested with isUpdata false, so no
        // progress bar is shown.
        requestGoodsDatas(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
