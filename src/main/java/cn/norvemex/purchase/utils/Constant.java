package cn.norvemex.purchase.utils;

import cn.dorridex.zhuanfanew.R;

public class Constant {
	/** Base of the app's API; request names such as "login" are appended to it. */
	public static final String URL_BASE = "http://app-api.example/";
	/** The user agreement page shown on the about screen. */
	public static final String URL_AGREEMENT = "http://app-api.example/agreement.html";
	/** Back arrow of the title bar. */
	public static final int DEFAULT_LEFT_BACK = R.drawable.ic_title_back;
}
