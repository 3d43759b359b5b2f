/*
 * Keeps id and title as given, and time as a number parsed by setTime.
 */
package cn.norvemex.purchase.domain;

/**
 * 置顶信息: title and seconds left (time).
 */
public class ZhidinglistData {
	private String id;
	private String title;
	private long time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}

	/**
	 * For example, "90" gives 90. Non-numeric or null text throws NumberFormatException.
	 */
	public void setTime(String time) {
		this.time = Long.parseLong(time);
	}
}
