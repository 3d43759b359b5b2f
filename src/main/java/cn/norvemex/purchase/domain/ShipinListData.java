/*
 * Read-only holder of six string fields for a video entry. With no setter or constructor, each
 * stays null unless filled from outside.
 */
package cn.norvemex.purchase.domain;

/**
 * 视频课程: list item and detail.
 */
public class ShipinListData {
	private String id;
	private String title;
	private String image_url;
	private String sc;
	private String info;
	private String video_url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getSc() {
		return sc;
	}

	public String getInfo() {
		return info;
	}

	public String getVideo_url() {
		return video_url;
	}
}
