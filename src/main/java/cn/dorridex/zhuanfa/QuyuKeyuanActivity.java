/*
 * Collects a region from an address dialog plus a keyword and opens SearchResActivity with both
 * joined into one search key. The province, city and area rows all open the same dialog, which
 * shows an area column. onCallBack stores the normalized names and updates the labels, and bt_ok
 * checks them before searching.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.utils.Constant;

/**
 * 区域客源界面
 * 
 */
public class QuyuKeyuanActivity extends BaseActivity implements ChoiceAddressDialog.OnForResultCallBack {

    private ChoiceAddressDialog mDialog;
    /**
     * Null until the dialog first reports a successful pick; bt_ok only checks province.
     */
    private String province, city, area;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_quyukeyuan);
        initTitleBar(getString(R.string.quyu_keyuan), Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.rl_province).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        mDialog = new ChoiceAddressDialog(this, R.style.dialog_re);
        mDialog.setIsShowArea(true);
        mDialog.setOnForResultCallBack(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:
            // Without a region the search is refused before the keyword is read.
            if (TextUtils.isEmpty(province)) {
                showToast("请选择区域");
                return;
            }
            String content=findTextView(R.id.et_content).getText().toString();
            // length counts characters, so "深圳装修" passes while "abc" shows the toast.
            if (!TextUtils.isEmpty(content) && content.length() >= 4) {
                // The key is space-separated, e.g. "广东 深圳 南山区 装修".
                startActivity(new Intent(context, SearchResActivity.class)
                .putExtra("key", province+" "+city+" "+area+" "+content));
            }else{
                showToast("关键词不得低于4个字");
            }
            break;
        case R.id.rl_province:
            mDialog.show();
            break;
        case R.id.rl_city:
            mDialog.show();
            break;
        case R.id.rl_area:
            mDialog.show();
            break;
        }
    }

    @Override
    public void onCallBack(boolean isSucced, String province1, String city1,
            String area1) {
        // Same name normalization as the group list, but the area is only trimmed, and every
        // successful pick overwrites the fields and labels without comparing against the old
        // values.
        if (isSucced) {
            province1 = province1.trim();
            city1 = city1.trim();
            area1=area1.trim();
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
            province = province1.trim();
            city = city1.trim();
            area=area1;
            setText(R.id.tv_province, province1);
            setText(R.id.tv_city, city1);
            setText(R.id.tv_area, area1);
        }
    }
}
