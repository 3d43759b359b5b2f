/*
 * Shows one video's detail page. initData sends the "id" extra to the "viodet" endpoint. On
 * success the result is stored in shipinData, the title bar and cover image are filled, the play
 * button is enabled, and two tabs are built: a comments fragment and a detail fragment that is
 * given shipinData. Pressing play checks the URL, connectivity and network type, then starts
 * VideoViewDemo with the title and path. On a non-WiFi network it first asks for confirmation.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.dorridex.jingwu.fragment.ShipinDetailFragment;
import cn.dorridex.jingwu.fragment.ShipinPinglunFragment;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.PageVPAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.BaseFragment;
import cn.norvemex.purchase.dialog.YesOrNoDialog;
import cn.norvemex.purchase.dialog.YesOrNoDialogEntity;
import cn.norvemex.purchase.domain.ShipinListData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.CommonUtils;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;
import cn.norvemex.purchase.widget.pagerindicator.TabPageIndicator;

public class VideoDescActivity extends BaseActivity {
    /**
     * Null until the detail response arrives. The play handler reads it, and it is handed to the
     * detail fragment.
     */
    public ShipinListData shipinData;
    private final int REQUEST_DATA = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_desc);
    }

    @Override
    protected void initData() {
        requestDatas();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (TextUtils.isEmpty(shipinData.getVideo_url())) {
                    showToast("无效的视频路径");
                    return;
                }

                // This quick connectivity check runs before NetworkManager's state is consulted,
                // and the two checks show the same toast.
                if (!CommonUtils.isNetWorkConnected(context)) {
                    showToast("无网络连接");
                    return;
                }

                NetworkManager.NetworkState networkState = NetworkManager.getInstance().getNetworkState();
                // When getNetworkState returns null, the click does nothing: there is no toast and
                // no playback.
                if (networkState != null) {
                    // 0: no network, 4: WiFi
                    if (networkState.getNetWorkType() == 0) {
                        showToast("无网络连接");
                        return;
                    }

                    // Any type other than 4 asks for confirmation first. Only the BtnOk choice
                    // starts playback, and any other choice starts nothing.
                    if (networkState.getNetWorkType() != 4) {
                        new YesOrNoDialog(context, new YesOrNoDialogEntity("您正在使用非WiFi网络，播放将产生流量费用", "取消", "继续播放"), new YesOrNoDialog.OnYesOrNoDialogClickListener() {

                            @Override
                            public void onYesOrNoDialogClick(YesOrNoDialog.YesOrNoType yesOrNoType) {
                                switch (yesOrNoType) {
                                    case BtnOk:
                                        startActivity(new Intent(context, VideoViewDemo.class).putExtra("title", shipinData.getTitle()).putExtra("path", shipinData.getVideo_url()));
                                        break;
                                }
                            }
                        }).show();
                    } else {
                        // This is the same intent as the confirmed branch, sent at once because
                        // type 4 needs no prompt.
                        startActivity(new Intent(context, VideoViewDemo.class).putExtra("title", shipinData.getTitle()).putExtra("path", shipinData.getVideo_url()));
                    }
                }


                break;
        }

    }


    private void requestDatas() {
        showProgressBar(null);
        BeanRequest<ShipinListData, DefaultMamahaoServerError> req = new BeanRequest<>(context, "viodet", this, ShipinListData.class);
        req.setParam("id", getIntentExtra("id"));
        addRequestQueue(req, REQUEST_DATA);
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATA:
                shipinData= (ShipinListData) data;
                initTitleBar(shipinData.getTitle(),Constant.DEFAULT_LEFT_BACK,null);

                showImage(shipinData.getImage_url(),findImageView(R.id.iv_img),ImageUtils.imgOptionsBig);
                // The play listener is attached only after shipinData is set, so processClick
                // cannot read it while it is still null.
                findViewById(R.id.iv_play).setOnClickListener(this);

                // Titles and fragments pair by index: "在线互动" with the comments fragment and "课程介绍"
                // with the detail fragment, so the two arrays must stay in the same order.
                String[] titles = {"在线互动", "课程介绍"};
                ShipinDetailFragment shipinDetailFragment=new ShipinDetailFragment();
                // The detail fragment receives the loaded data before the pager adapter is built.
                shipinDetailFragment.setShipinData(shipinData);
                BaseFragment[] fargments = {new ShipinPinglunFragment(), shipinDetailFragment};


                TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
                ViewPager viewPager = (ViewPager) findViewById(R.id.tag_page_viewpager);
                PageVPAdapter pageAdapter = new PageVPAdapter(getSupportFragmentManager(), titles, fargments);
                // The pager gets its adapter before the indicator is attached to the pager.
                viewPager.setAdapter(pageAdapter);
                pageIndicator.setViewPager(viewPager);


                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
    }

}
