/*
 * Menu screen with three buttons. Two of them open GerenCodeActivity with a type constant and a
 * title string, one for the person variant and one for the group variant. The third opens
 * BaofenpingtaiShezhiActivity.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

public class ShezhizhidingActivity extends BaseActivity {

	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_tijiao_baofen);
		initTitleBar(getString(R.string.shezhizhiding), Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.bt_weixin_person).setOnClickListener(this);
		findViewById(R.id.bt_weixin_group).setOnClickListener(this);
		findViewById(R.id.bt_set).setOnClickListener(this);
		
	}

	/**
	 * Nothing to load; the screen only reacts to the button clicks.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_weixin_person:
			startActivity(new Intent(context, GerenCodeActivity.class).putExtra("type", TijiaoMingpian.TIJIAOTYPE_WEIXIN_PERSON_TIJIAO).putExtra("title",getString(R.string.gerenzhiding)));
			break;
		case R.id.bt_weixin_group:
			startActivity(new Intent(context, GerenCodeActivity.class).putExtra("type", TijiaoMingpian.TIJIAOTYPE_WEIXIN_GROUP_TIJIAO).putExtra("title",getString(R.string.qunzhiding)));
			break;
		case R.id.bt_set:
			jumpToNextActivity(BaofenpingtaiShezhiActivity.class, false);
			break;
		
		}
	}
}
