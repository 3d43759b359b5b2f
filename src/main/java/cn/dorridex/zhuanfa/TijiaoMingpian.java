/*
 * Offers four buttons, each opening TijiaoMingpianDetailActivity with one of the TIJIAOTYPE_*
 * codes as the "type" extra and a string resource as the "title" extra. initView wires the buttons
 * to this activity, processClick maps each one to its code and title, and initData has nothing to
 * load.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

/**
 * 提交名片
 */
public class TijiaoMingpian extends BaseActivity {
    /**
     * Codes sent as the "type" extra. This screen sends only 1 to 4, one per button; 5 and 6 are
     * not sent from here.
     */
    public static final int TIJIAOTYPE_QQ_PERSON = 1;
    public static final int TIJIAOTYPE_QQ_GROUP = 2;
    public static final int TIJIAOTYPE_WEIXIN_PERSON = 3;
    public static final int TIJIAOTYPE_WEIXIN_GROUP = 4;
    public static final int TIJIAOTYPE_WEIXIN_PERSON_TIJIAO = 5;
    public static final int TIJIAOTYPE_WEIXIN_GROUP_TIJIAO = 6;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_tijiaomingpian);
        initTitleBar(getString(R.string.mainfei_tijiao), Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.bt_weixin_person).setOnClickListener(this);
        findViewById(R.id.bt_weixin_group).setOnClickListener(this);
        findViewById(R.id.bt_qq_person).setOnClickListener(this);
        findViewById(R.id.bt_qq_group).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void processClick(View v) {
        // Each case pairs one button with its type code and title string. A new button needs both
        // a case here and a listener set in initView.
        switch (v.getId()) {
            case R.id.bt_weixin_person:
                startActivity(new Intent(context, TijiaoMingpianDetailActivity.class).putExtra("type", TIJIAOTYPE_WEIXIN_PERSON).putExtra("title", getString(R.string.weixin_person)));
                break;
            case R.id.bt_weixin_group:
                startActivity(new Intent(context, TijiaoMingpianDetailActivity.class).putExtra("type", TIJIAOTYPE_WEIXIN_GROUP).putExtra("title", getString(R.string.weixin_group)));
                break;
            case R.id.bt_qq_person:
                startActivity(new Intent(context, TijiaoMingpianDetailActivity.class).putExtra("type", TIJIAOTYPE_QQ_PERSON).putExtra("title", getString(R.string.qq_person)));
                break;
            case R.id.bt_qq_group:
                startActivity(new Intent(context, TijiaoMingpianDetailActivity.class).putExtra("type", TIJIAOTYPE_QQ_GROUP).putExtra("title", getString(R.string.qq_group)));
                break;
        }
    }
}
