package cn.norvemex.purchase.domain;

/**
 * 号段: number section and its parent code.
 */
public class NumData {
	private String num;
	private String pid;

	public String getNum() {
		return num;
	}

	public String getPid() {
		return pid;
	}
}
