/*
 * Shows one promotion item. initData sends the "id" extra received from the list screen to the
 * "twdet" endpoint, and the success handler fills the title bar, main image, code image, title and
 * description from the result. The code image URL is kept in codeImg so that tapping the code
 * image can pass it to saveImgAND.
 */
package cn.dorridex.zhuanfa;

import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.domain.TuwenTuiguangData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.BeanRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.DefaultMamahaoServerError;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

public class TuwenTuiguangDetailActivity extends BaseActivity {
    private final int REQUEST_DATA = 1;
    /**
     * Stays null until the detail response arrives, so a tap on the code image before then passes
     * null.
     */
    private String codeImg;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tuwentuiguang_detail);
        findViewById(R.id.iv_code).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        requestCounts();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_code:
                saveImgAND(codeImg);
                break;
        }
    }

    private void requestCounts() {

        showProgressBar(null);
        BeanRequest<TuwenTuiguangData, DefaultMamahaoServerError> req = new BeanRequest<>(context, "twdet", this, TuwenTuiguangData.class);
        req.setParam("id", getIntentExtra("id"));
        addRequestQueue(req, REQUEST_DATA);
    }

    @Override
    protected void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATA:
                TuwenTuiguangData detail = (TuwenTuiguangData) data;
                // The title bar is set here, not in initView, because its text comes from the
                // response.
                initTitleBar(detail.getTit(), Constant.DEFAULT_LEFT_BACK, null);
                codeImg=detail.getEwm();
                showImage(detail.getPic(),findImageView(R.id.iv_img), ImageUtils.imgOptionsBig);
                // The same ewm URL is stored in codeImg above and shown here, so the saved image
                // matches the one on screen.
                showImage(detail.getEwm(),findImageView(R.id.iv_code), ImageUtils.imgOptionsMiddle);
                setText(R.id.tv_title,detail.getTit());
                setText(R.id.tv_content,detail.getMs());
                break;
        }

    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
    }


}
