package cn.norvemex.purchase.domain;

/**
 * 爆粉预览 entry: head image (txpic), name, title, picture and seconds left
 * (time; -10 = no countdown).
 */
public class BaofenYulanData {
	private String txpic;
	private String wxname;
	private String title;
	private String pic;
	private long time;

	public String getTxpic() {
		return txpic;
	}

	public String getWxname() {
		return wxname;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public long getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = Long.parseLong(time);
	}
}
