package cn.norvemex.purchase.domain;

/**
 * 首页宫格项: title, icon resource and the type the home switches on.
 */
public class HomeData {
	private String title;
	private int icon;
	private int type;

	/** The third value is not read by any caller, so it is not kept. */
	public HomeData(String title, int icon, int unused, int type) {
		this.title = title;
		this.icon = icon;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}
}
