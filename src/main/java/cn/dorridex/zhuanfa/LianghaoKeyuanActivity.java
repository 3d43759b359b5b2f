package cn.dorridex.zhuanfa;

import cn.dorridex.zhuanfanew.R;

/**
 * 靓号客源: WangshangkeyuanActivity with its own title and number list.
 */
public class LianghaoKeyuanActivity extends WangshangkeyuanActivity {

	@Override
	protected void initView() {
		keyuanTitle = getString(R.string.lianghao_keyuan);
		listUrl = "http://phonelist-server.example/Home/Ios/lianghaolist";
		super.initView();
	}
}
