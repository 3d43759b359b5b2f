package cn.dorridex.zhuanfa;

/**
 * 超级客源: WangshangkeyuanActivity with its own title and number list.
 */
public class ChaojikeyuanActivivty extends WangshangkeyuanActivity {

	@Override
	protected void initView() {
		keyuanTitle = "超级客源";
		listUrl = "http://phonelist-server.example/Home/Ios/chaojilist";
		super.initView();
	}
}
