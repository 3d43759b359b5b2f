package cn.norvemex.purchase.domain;

/**
 * 微信/QQ群或个人名片: QR image (ewm), area, account (wx), title, content and tags (bq);
 * sel is the list's own tick, never sent by the server.
 */
public class WeixinQunData {
	private String ewm;
	private String area;
	private String wx;
	private String title;
	private String content;
	private String bq;
	private boolean sel;

	public String getEwm() {
		return ewm;
	}

	public String getArea() {
		return area;
	}

	public String getWx() {
		return wx;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getBq() {
		return bq;
	}

	public boolean isSel() {
		return sel;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}
}
