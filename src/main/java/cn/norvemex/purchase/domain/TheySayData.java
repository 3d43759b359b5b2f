package cn.norvemex.purchase.domain;

import java.util.List;

/**
 * 发圈: poster's head image, device id (cid), text (title), send time stamp (seconds)
 * and picture paths or URLs.
 */
public class TheySayData {
	private String id;
	private String cid;
	private String friendhead;
	private String title;
	private String sendtime;
	private List<String> pics;

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getFriendhead() {
		return friendhead;
	}

	public String getTitle() {
		return title;
	}

	public String getSendtime() {
		return sendtime;
	}

	public List<String> getPics() {
		return pics;
	}
}
