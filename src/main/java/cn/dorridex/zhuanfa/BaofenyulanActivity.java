package cn.dorridex.zhuanfa;

import android.view.View;

import cn.dorridex.jingwu.fragment.BaofenyulanFragment;
import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;

/**
 * 爆粉预览: hosts BaofenyulanFragment, which sets imgUrl (a random entry's head image) and title
 * (the platform name) from its list.
 */
public class BaofenyulanActivity extends BaseActivity {
	public static String imgUrl;
	public static String title;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_baofenyulan);
		initTitleBar("爆粉预览", Constant.DEFAULT_LEFT_BACK, null);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new BaofenyulanFragment()).commit();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void processClick(View v) {
	}
}
