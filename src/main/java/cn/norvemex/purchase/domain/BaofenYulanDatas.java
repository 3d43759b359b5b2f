/*
 * Mutable holder pairing a ptname string with two BaofenYulanData lists, top and bottom. Setters
 * store the given list references and getters return those same references; nulls are passed
 * through unchecked.
 */
package cn.norvemex.purchase.domain;

import java.util.List;

public class BaofenYulanDatas {
	private String ptname;
	private List<BaofenYulanData> top;
	private List<BaofenYulanData> bottom;

	public String getPtname() {
		return ptname;
	}

	public void setPtname(String ptname) {
		this.ptname = ptname;
	}

	public List<BaofenYulanData> getTop() {
		return top;
	}

	public void setTop(List<BaofenYulanData> top) {
		this.top = top;
	}

	public List<BaofenYulanData> getBottom() {
		return bottom;
	}

	public void setBottom(List<BaofenYulanData> bottom) {
		this.bottom = bottom;
	}
}
