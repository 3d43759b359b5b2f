package cn.norvemex.purchase.domain;

/**
 * 文章: list item; xgid is the article page URL.
 */
public class WenzhangListData {
	private String id;
	private String title;
	private String img;
	private String xgid;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getXgid() {
		return xgid;
	}
}
