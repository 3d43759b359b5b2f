/*
 * Shows a QR-code image that the server returns for this device, on one of five randomly chosen
 * backgrounds, and saves it on a long press. The code is requested with the device id at start. It
 * is requested again on resume when the static shouldRefresh flag is set.
 * BaofenpingtaiShezhiActivity sets that flag after a successful submit, so coming back here
 * reloads the code. A click on the title bar's right button opens that settings screen.
 */
package cn.dorridex.zhuanfa;

import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

public class BaofenpingtaiActivity extends BaseActivity {
    /**
     * Static so another activity can ask for a reload; it is cleared in initData and after each
     * reload triggered on resume.
     */
    public static boolean shouldRefresh;
    private final int REQUEST_DATA = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_baofen_pingtai);
        initTitleBar("爆粉平台", Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.iv_er_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view can still run.
                saveImgAND(ercode);
                return false;
            }
        });
        View view = findViewById(R.id.ll_baofen);
        // nextInt(5) yields 0 to 4, one index per drawable in ids, so the bound and the array
        // length must stay equal.
        int i = new Random().nextInt(5);
        int[] ids = {R.drawable.baofen_bg1, R.drawable.baofen_bg2, R.drawable.baofen_bg3, R.drawable.baofen_bg4, R.drawable.baofen_bg5};
        view.setBackgroundResource(ids[i]);
    }


    @Override
    protected void initData() {
        // Reset before the first request so that a flag left over from an earlier visit does not
        // trigger a second load on resume.
        shouldRefresh = false;
        requestDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefresh){

            requestDatas();
            shouldRefresh = false;
        }
    }

    private String ercode;

    private void requestDatas() {
        showProgressBar(null);
        JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "", this, "http://service.example/Bf/bfpt");
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        addRequestQueue(req, REQUEST_DATA);
    }

    @Override
    protected void onResponseSuccess(ReqTag reqTag, Object data) {
        super.onResponseSuccess(reqTag, data);
        switch (reqTag.getReqId()) {
            case REQUEST_DATA:
                JsonObject job = ((JsonElement) data).getAsJsonObject();
                // The image and ercode change only when the response has a qrcode field; otherwise
                // ercode keeps its previous value.
                if (job.has("qrcode")) {
                    ercode = job.get("qrcode").getAsString();
                    showImage(ercode, findImageView(R.id.iv_er_code), ImageUtils.imgOptionsSmall);
                }
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag reqTag, MamaHaoServerError response, AbstractRequest.MamaHaoError error) {
        super.onResponseFailure(reqTag, response, error);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.bt_title_right:
                jumpToNextActivity(BaofenpingtaiShezhiActivity.class, false);

                break;
        }
    }
}
