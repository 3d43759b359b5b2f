/*
 * Read-only holder of five strings for one entry. Without setters or a constructor, each getter
 * returns null unless filled from outside.
 */
package cn.norvemex.purchase.domain;

/**
 * 图文推广: list item and detail.
 */
public class TuwenTuiguangData {
	private String id;
	private String tit;
	private String pic;
	private String ewm;
	private String ms;

	public String getId() {
		return id;
	}

	public String getTit() {
		return tit;
	}

	public String getPic() {
		return pic;
	}

	public String getEwm() {
		return ewm;
	}

	public String getMs() {
		return ms;
	}
}
