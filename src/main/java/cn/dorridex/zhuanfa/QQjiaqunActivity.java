/*
 * Shows a paged list of group entries from the server, optionally filtered by a province and city
 * picked in an address dialog, and lets the user join a listed group from its QR image. initData
 * builds the adapter over the shared datas list and requests the first page. Scrolling to the
 * bottom requests the next page, and picking a different region reloads from the first page with
 * an "area" parameter. Each response is merged into datas through pageLoadUtil, which also drives
 * the list footer state. Tapping an entry's save button downloads and decodes its QR image on a
 * worker thread, then opens the decoded text through joinQQGroup on the UI thread.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import cn.norvemex.purchase.widget.MyListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import scanningcode.app.zxing.decoding.RGBLuminanceSource;

/**
 * qq加群
 * 
 */
public class QQjiaqunActivity extends BaseActivity implements
        FooterListViewUtil.FooterScrollListener, AdapterView.OnItemClickListener,
        ChoiceAddressDialog.OnForResultCallBack {

    /**
     * Backing list handed to the adapter; onResponseSuccess changes it in place through
     * pageLoadUtil, so it must stay the same instance the adapter was built with.
     */
    protected List<WeixinQunData> datas;
    private CommonAdapter<WeixinQunData> adapter;
    private MyListView listview;
    /**
     * Request id that onResponseSuccess and onResponseFailure switch on to recognise the list
     * request.
     */
    private final int REQUEST_DATAS = 0;
    private PageLoadUtil pageLoadUtil;
    private ChoiceAddressDialog mDialog;
    /**
     * Null until the first dialog pick; once province is non-empty every list request is filtered
     * by "province-city", and onCallBack compares against these to skip reloading an unchanged
     * region.
     */
    private String province, city;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_qqjiaqun);
        initTitleBar(getString(R.string.qq_jiaqun),
                Constant.DEFAULT_LEFT_BACK, null);
        listview = (MyListView) findViewById(R.id.listview);
        // Registers this activity as the footer scroll listener, so onSrollToBottom fires the
        // next-page request.
        listview.setOnMyScrollListener(this, true, true);
        findViewById(R.id.ll_province).setOnClickListener(this);
        // One dialog is built here and reused on each tap of the province row; its result arrives
        // in onCallBack.
        mDialog = new ChoiceAddressDialog(this, R.style.dialog_re);
        mDialog.setOnForResultCallBack(this);
    }

    @Override
    protected void initData() {
        datas = new ArrayList<WeixinQunData>();
        adapter = new CommonAdapter<WeixinQunData>(context, datas,
                R.layout.item_qqjiaqun) {
            @Override
            public void convert(BaseViewHolder holder, final WeixinQunData itemData,
                    final int position, ViewGroup parent) {
                // The same getEwm URL is downloaded again in processClick to decode the QR code,
                // so both uses depend on it.
                holder.setImageByUrl(R.id.iv_code, itemData.getEwm(), ImageUtils.imgOptionsBig);
                holder.setText(R.id.tv_province, itemData.getArea());
                holder.setText(R.id.tv_weixin_num, "QQ号：" + itemData.getWx());
                holder.setText(R.id.tv_title, itemData.getTitle());
                holder.setText(R.id.tv_content, itemData.getContent());
                // bq holds tag codes: each digit 1 to 4 found anywhere in it shows one tag, so
                // "24" shows the tonghangjiaoliu and jingyanfenxiang tags. All four are hidden
                // first because recycled rows may still show tags from an earlier item.
                if (!TextUtils.isEmpty(itemData.getBq())) {
                    holder.getView(R.id.ll_resource).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_tag_ziyuanhuhuan).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_tonghangjiaoliu).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_xianxiabaifang).setVisibility(View.GONE);
                    holder.getView(R.id.tv_tag_jingyanfenxiang).setVisibility(View.GONE);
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
                // Passes the row position so processClick below receives this row's item data when
                // the button is tapped.
                addClickListener(holder.getView(R.id.bt_save_code), position);
            }

            @Override
            public void processClick(int viewId, final WeixinQunData itemData) {
                super.processClick(viewId, itemData);
                switch (viewId) {
                    case R.id.bt_save_code:
                        // The progress bar shown here is hidden in the UI-thread runnable on both
                        // the success and the failure path.
                        showProgressBar(null);
                        // The download and decode run off the main thread because Android rejects
                        // network access on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // getHttpBitmap returns null on any download failure and scanImage
                                // returns null for a null bitmap, so every failure ends in the
                                // toast below.
                                final Result result = scanImage(getHttpBitmap(itemData.getEwm()));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null
                                                && !TextUtils.isEmpty(result.getText())) {
                                            // The boolean from joinQQGroup is ignored here, so a
                                            // URI no installed app can handle shows no message.
                                            joinQQGroup(result.getText());
                                        } else {
                                            showToast("识别失败");
                                        }
                                        hideProgressBar(null);
                                    }
                                });
                            }
                        }).start();
                        break;
                }
            }
        };
        listview.setAdapter(adapter);
        pageLoadUtil = new PageLoadUtil(10);
        // The first load passes true, so the page counter is reset and the progress bar is shown.
        requestGoodsDatas(true);
    }

    // 调起qq加群
    public boolean joinQQGroup(String key) {
        // Builds an intent from the decoded text alone; the browsable category and the cleared
        // component and selector leave resolution to the URI's scheme and data. Returns true once
        // an activity starts, false if startActivity throws, for example when nothing handles the
        // URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse(key));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Downloads and decodes an image; returns null for a malformed URL, an I/O error or data
     * BitmapFactory cannot decode. Blocks on the network, so it must not be called on the main
     * thread.
     */
    private Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream in = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the decoded barcode, or null for a null bitmap or when no code is found.
     * HybridBinarizer turns the image into black and white, MultiFormatReader tries its supported
     * formats, and the hint reads the content as UTF-8.
     */
    public Result scanImage(Bitmap scanBitmap) {
        Result result = null;
        if (scanBitmap != null) {
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
            RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                result = new MultiFormatReader().decode(binaryBitmap, hints);
            } catch (NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.ll_province:
                // The dialog reports its choice through onCallBack rather than a return value.
                mDialog.show();
                break;
        }
    }

    /**
     * updataPage must run before getCurrentPage is read so the "p" parameter reflects either the
     * reset or the advance to the next page. The progress bar appears only on a refresh, and
     * "area" is sent only after a region is chosen.
     */
    private void requestGoodsDatas(boolean isRefresh) {
        pageLoadUtil.updataPage(isRefresh);
        if (isRefresh) {
            showProgressBar(null);
        }
        PureListRequest<WeixinQunData, MamaHaoServerError> req = new PureListRequest<WeixinQunData, MamaHaoServerError>(
                context, "qqq", this, WeixinQunData.class);
        req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
        if (!TextUtils.isEmpty(province)) {
            req.setParam("area", province + "-" + city);
        }
        addRequestQueue(req, REQUEST_DATAS,
                new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    public void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // Casts without checking, relying on the list request to deliver a List of
                // WeixinQunData.
                List<WeixinQunData> newDatas = (List<WeixinQunData>) data;
                // Merges the new page into datas according to the last updataPage call, before the
                // adapter is refreshed.
                pageLoadUtil.handleDatas(datas, newDatas);
                // Footer state 1 when judgeHasMoreData reports more pages, state 2 otherwise.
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
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
            AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // Only a failed next-page request puts the footer back to state 1, the same state
                // used when more data exists.
                if (!pageLoadUtil.isResetData()) {
                    listview.setFooterState(1);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSrollToBottom() {
        // Passing false advances to the next page and keeps the current rows.
        requestGoodsDatas(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onCallBack(boolean isSucced, String province1, String city1,
            String area1) {
        // Trims the names, strips a trailing 省 then 市 from the province and 市 then 地区 from the
        // city. Example: "广东省" and "深圳市" become "广东" and "深圳", and "北京市" becomes "北京". A cancelled
        // pick changes nothing.
        if (isSucced) {
            province1 = province1.trim();
            city1 = city1.trim();
            if (province1.endsWith("省")) {
                province1 = province1.substring(0, province1.length() - 1);
            }
            if (province1.endsWith("市")) {
                province1 = province1.substring(0, province1.length() - 1);
            }
            if (city1.endsWith("市")) {
                city1 = city1.substring(0, city1.length() - 1);
            }
            if (city1.endsWith("地区")) {
                city1 = city1.substring(0, city1.length() - 2);
            }
            // The empty branch makes re-picking the same region a no-op, so the list is not
            // reloaded.
            if (province1.trim().equals(province) && city1.trim().equals(city)) {
            } else {
                province = province1.trim();
                city = city1.trim();
                // Called after province and city are assigned so the refresh request carries the
                // new "area" value, e.g. "广东-深圳".
                requestGoodsDatas(true);
                setText(R.id.tv_province, province1);
                setText(R.id.tv_city, city1);
            }
        }
    }
}
