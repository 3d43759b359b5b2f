/*
 * Shows a list of pinned entries fetched for this device, lets the user delete one after a
 * confirmation dialog, and opens a detail screen to add another while fewer than five exist. The
 * type extra picks the endpoints: the group pair when it equals
 * TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO, the personal pair otherwise. Both the load and
 * the delete reply arrive in onResponseSuccess, routed by request id. A successful load also
 * starts a one-second timer that counts down each entry's remaining seconds. The static
 * shouldRefresh flag, cleared in initView, makes onResume reload the list when it has been set to
 * true.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.ZhidinglistData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GerenCodeActivity extends BaseActivity {
    /**
     * Static, so its value is shared by every instance; onResume reloads the list and clears it
     * whenever it is true.
     */
    public static boolean shouldRefresh;
    private final int REQUEST_DATAS = 0;
    private final int REQUEST_DELETE = 3;
    private ListView listview;
    protected List<ZhidinglistData> datas;
    private CommonAdapter<ZhidinglistData> adapter;
    /**
     * The entry confirmed in the delete dialog, kept until the delete reply so that branch knows
     * what to remove; a second confirmation before the first reply replaces it.
     */
    private ZhidinglistData currentData;
    private int type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_geren_zhiding);
        // Read before any request is built, because both request methods and the add button choose
        // their endpoint or title from type.
        type = getIntentExtra("type", type);
        initTitleBar(getIntentExtra("title"), Constant.DEFAULT_LEFT_BACK, null);
        listview = (ListView) findViewById(R.id.listview);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        shouldRefresh = false;
    }

    @Override
    protected void initData() {
        datas = new ArrayList<ZhidinglistData>();
        adapter = new CommonAdapter<ZhidinglistData>(context, datas, R.layout.item_code_zhiding) {
            @Override
            public void convert(BaseViewHolder holder, final ZhidinglistData itemData, int position, ViewGroup parent) {
                // Row numbers start at one, so position 0 shows "1".
                holder.setText(R.id.tv_no, (position + 1) + "");
                holder.setText(R.id.tv_title, itemData.getTitle());
                holder.setText(R.id.tv_second, itemData.getTime() + "");
                // Routes taps on this row's delete button to processClick below, together with
                // this row's data.
                addClickListener(holder.getView(R.id.bt_delete), position);
            }

            @Override
            public void processClick(int viewId, final ZhidinglistData itemData) {
                super.processClick(viewId, itemData);
                new YesOrNoDialog(GerenCodeActivity.this.context, new YesOrNoDialogEntity("是否确认删除", "取消", "删除"), new YesOrNoDialog.OnYesOrNoDialogClickListener() {

                    @Override
                    public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
                        // Only the confirm button leads to a delete; any other choice just closes
                        // the dialog.
                        switch (yesOrNoType) {
                            case BtnOk:
                                currentData = itemData;
                                requestDelete();
                                break;
                        }
                    }
                }).show();
            }
        };
        listview.setAdapter(adapter);
        requestGoodsDatas(true);
    }

    private void requestDelete() {
        showProgressBar(null);
        final JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "delete", this, type == TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO ? "http://api.example/Bf/qdelete" : "http://api.example/Bf/grdelete");
        req.setParam("id", currentData.getId());
        // The delete request, like the list request, sends the device id as cid.
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        addRequestQueue(req, REQUEST_DELETE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefresh) {
            requestGoodsDatas(true);
            shouldRefresh = false;
        }
    }

    private void requestGoodsDatas(boolean isRefresh) {
        showProgressBar(null);
        String url = type == TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO ? "http://api.example/Bf/xinxiq" : "http://api.example/Bf/xinxigr";
        final PureListRequest<ZhidinglistData, MamaHaoServerError> req = new PureListRequest<ZhidinglistData, MamaHaoServerError>(
                context, "sptg", this, ZhidinglistData.class, url);
        req.setParam("cid", MyApplication.getInstance().getDeviceId(this.context));
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    public void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                // The old rows are cleared first, so every reload replaces the list instead of
                // appending to it.
                datas.clear();
                datas.addAll((List<ZhidinglistData>) data);
                adapter.notifyDataSetChanged();
                // Runs after every load, but the null check inside creates the timer only once.
                startBannerTimer();
                break;
            case REQUEST_DELETE:
                // The row is removed locally on success, without reloading the list from the
                // server.
                datas.remove(currentData);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // The cap is five: with four entries the add screen opens, with five a toast
                // explains the limit.
                if (datas.size() < 5) {
                    startActivity(new Intent(context, TijiaoMingpianDetailActivity.class).putExtra("type", type).putExtra("title", type == TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO ? getString(R.string.weixin_group) : getString(R.string.weixin_person)));
                } else {
                    showToast("最多可设置5条置顶信息");
                }
                break;
        }
    }


    /**
     * Created on the first successful load and cancelled in onDestroy.
     */
    private Timer timer;

    // 每秒将各条置顶信息的剩余秒数减一
    private void startBannerTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the list and adapter are changed
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ZhidinglistData d : datas) {
                                long t = d.getTime() - 1;
                                // Counts stop at zero: a time of 1 becomes 0, and at 0 t is -1, so
                                // nothing is written and the row keeps showing 0.
                                if (t >= 0) {
                                    d.setTime(t + "");
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }, 1000, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            // Cleared after cancel so the timer is not reused once the screen is gone.
            timer = null;
        }
    }


}
