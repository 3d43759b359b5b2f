package cn.norvemex.purchase.domain;

/**
 * 提交推广记录: title, time stamp (seconds) and state label.
 */
public class TijiaoHisData {
	private String tit;
	private String add_time;
	private String status;

	public String getTit() {
		return tit;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getStatus() {
		return status;
	}
}
