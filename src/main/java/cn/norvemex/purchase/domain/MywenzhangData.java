package cn.norvemex.purchase.domain;

/**
 * 我的文章: type is set by the list ("1" or "2", the list it came from).
 */
public class MywenzhangData {
	private String id;
	private String title;
	private String img;
	private String url;
	private String state;
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
