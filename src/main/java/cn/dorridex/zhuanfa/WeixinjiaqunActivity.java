/*
 * Lists WeixinQunData items from the "wxq" request with paging, an area filter and selection of
 * codes to save, on the same layouts as WeixinHufenActivity. initData wires a CommonAdapter to
 * datas and loads the first page. onSrollToBottom loads further pages, and onCallBack reloads with
 * a refresh when the chosen area changes. Every response is merged into datas via pageLoadUtil,
 * which also sets the footer. The sel flag on each item links the row checkbox to the ll_save
 * button, which gathers the selected ewm values.
 */
package cn.dorridex.zhuanfa;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.domain.WeixinQunData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyCheckBox;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class WeixinjiaqunActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener,
        AdapterView.OnItemClickListener, ChoiceAddressDialog.OnForResultCallBack {
    /**
     * One list backs the adapter, the merge in pageLoadUtil.handleDatas and the ll_save loop, so
     * they always see the same items.
     */
    protected List<WeixinQunData> datas;
    private CommonAdapter<WeixinQunData> adapter;
    private MyListView listview;
    private ChoiceAddressDialog mDialog;
    /**
     * Current filter after trimming; null until the first successful dialog result, and an empty
     * province means the request goes out without area.
     */
    private String province;
    private String city;
    /**
     * Set in initData; requestGoodsDatas depends on it, so no request may run earlier.
     */
    private PageLoadUtil pageLoadUtil;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_weixinjiaqun);
        initTitleBar(getString(R.string.weixin_jiaqun), Constant.DEFAULT_LEFT_BACK, null);
        listview = (MyListView) findViewById(R.id.listview);
        // This activity receives the list's scroll callbacks, including onSrollToBottom for
        // loading more.
        listview.setOnMyScrollListener(this, true, true);
        findViewById(R.id.ll_province).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        // One dialog is reused for every ll_province tap, and its result returns via onCallBack.
        mDialog = new ChoiceAddressDialog(this, R.style.dialog_re);
        mDialog.setOnForResultCallBack(this);
    }

    @Override
    protected void initData() {
        datas = new ArrayList<WeixinQunData>();
        adapter = new CommonAdapter<WeixinQunData>(context, datas, R.layout.item_weixinjiaqun) {
            @Override
            public void convert(BaseViewHolder holder, final WeixinQunData itemData, int position, ViewGroup parent) {
                holder.setImageByUrl(R.id.iv_code, itemData.getEwm(), ImageUtils.imgOptionsBig);
                holder.setText(R.id.tv_province, itemData.getArea());
                holder.setText(R.id.tv_weixin_num, "微信号：" + itemData.getWx());
                holder.setText(R.id.tv_title, itemData.getTitle());
                holder.setText(R.id.tv_content, itemData.getContent());
                // With an empty bq the whole tag area is hidden; otherwise every tag is reset to
                // hidden first, so a recycled row never shows a stale tag.
                if (!TextUtils.isEmpty(itemData.getBq())) {
                    holder.getView(R.id.ll_resource).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_tag_ziyuanhuhuan).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_tonghangjiaoliu).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_xianxiabaifang).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_jingyanfenxiang).setVisibility(View.GONE);
                    // Each tag code found in bq shows its tag. For example, "1,3" shows the tags
                    // for 1 and 3.
                    if (itemData.getBq().contains("1")) {
                        holder.getView(R.id.tv_tag_ziyuanhuhuan).setVisibility(View.VISIBLE);
                    }
                    if (itemData.getBq().contains("2")) {
                        holder.getView(R.id.tv_tag_tonghangjiaoliu).setVisibility(View.VISIBLE);
                    }
                    if (itemData.getBq().contains("4")) {
                        holder.getView(R.id.tv_tag_jingyanfenxiang).setVisibility(View.VISIBLE);
                    }
                    if (itemData.getBq().contains("3")) {
                        holder.getView(R.id.tv_tag_xianxiabaifang).setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.getView(R.id.ll_resource).setVisibility(View.GONE);
                }
                MyCheckBox checkbox = (MyCheckBox) holder.getView(R.id.checkbox);
                // The checked state comes from the item on each bind, as a reused row keeps the last one.
                checkbox.setIsChecked(itemData.isSel());
                // Each view is tied to this row's position, and taps come back through
                // processClick with the matching item.
                addClickListener(holder.getView(R.id.checkbox), position);
                addClickListener(holder.getView(R.id.bt_save_code), position);
            }

            @Override
            public void processClick(int viewId, WeixinQunData itemData) {
                super.processClick(viewId, itemData);
                switch (viewId) {
                    case R.id.checkbox:
                        // Flips the item's sel flag and redraws, so convert sets the checkbox from
                        // the new value; ll_save relies on this flag.
                        itemData.setSel(!itemData.isSel());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.bt_save_code:
                        // Saves just this row's ewm, the single-item case of the ll_save path.
                        saveImgAND(itemData.getEwm());
                        break;
                }
            }
        };
        listview.setAdapter(adapter);
        // Must exist before requestGoodsDatas runs on the next line.
        pageLoadUtil = new PageLoadUtil(10);
        requestGoodsDatas(true);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.ll_province:
                mDialog.show();
                break;
            case R.id.ll_save:
                // Selected items each add a comma before their ewm, for example ",A,B" for two,
                // and substring(1) turns it into "A,B"; an empty builder means none were selected,
                // so a toast asks for at least one code.
                StringBuilder sb = new StringBuilder();
                for (WeixinQunData qun : datas) {
                    if (qun.isSel()) {
                        sb.append(",").append(qun.getEwm());
                    }
                }
                if (!TextUtils.isEmpty(sb)) {
                    saveImgAND(sb.substring(1));
                } else {
                    showToast("请至少选择一个二维码");
                }
                break;
        }
    }

    /**
     * Id of the list request, matched in both response callbacks.
     */
    private final int REQUEST_DATAS = 0;

    private void requestGoodsDatas(boolean isRefresh) {
        // Paging state is updated before p is read; a refresh also shows the progress bar, while
        // bottom loading does not.
        pageLoadUtil.updataPage(isRefresh);
        if (isRefresh) {
            showProgressBar(null);
        }
        PureListRequest<WeixinQunData, MamaHaoServerError> req = new PureListRequest<WeixinQunData, MamaHaoServerError>(context, "wxq",
                this, WeixinQunData.class);
        req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
        // The area filter is sent as province-city, such as "广东-深圳", and is left out while no
        // province is set.
        if (!TextUtils.isEmpty(province)) {
            req.setParam("area", province + "-" + city);
        }
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                List<WeixinQunData> newDatas = (List<WeixinQunData>) data;
                // After the merge, the footer goes to state 1 if judgeHasMoreData says more may
                // follow and to state 2 otherwise, then the list is redrawn from datas.
                pageLoadUtil.handleDatas(datas, newDatas);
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
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // A failure on a non-reset request puts the footer back in state 1, matching the
                // success case where more data remains.
                if (!pageLoadUtil.isResetData()) {
                    listview.setFooterState(1);
                }
                break;
        }
    }

    /**
     * No row-click action; taps are handled by the checkbox and save-button listeners added in
     * convert.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSrollToBottom() {
        requestGoodsDatas(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onCallBack(boolean isSucced, String province, String city, String area) {
        if (isSucced) {
            // Trailing "省" and "市" are cut from the province and "市" or "地区" from the city, so
            // "广东省" and "深圳市" become "广东" and "深圳".
            String newProvince = province.trim();
            String newCity = city.trim();
            if (newProvince.endsWith("省")) {
                newProvince = newProvince.substring(0, newProvince.length() - 1);
            }
            if (newProvince.endsWith("市")) {
                newProvince = newProvince.substring(0, newProvince.length() - 1);
            }
            if (newCity.endsWith("市")) {
                newCity = newCity.substring(0, newCity.length() - 1);
            }
            if (newCity.endsWith("地区")) {
                newCity = newCity.substring(0, newCity.length() - 2);
            }
            // Reloading happens only when the trimmed pair differs from the stored filter. The
            // first pick always differs, since the fields start as null. The labels then show the
            // trimmed names.
            if (newProvince.trim().equals(this.province) && newCity.trim().equals(this.city)) {
                ;
            } else {
                this.province = newProvince.trim();
                this.city = newCity.trim();
                requestGoodsDatas(true);
                setText(R.id.tv_province, newProvince);
                setText(R.id.tv_city, newCity);
            }
        }
    }
}
