/*
 * Holds one category name, read-only; nothing here assigns it.
 */
package cn.norvemex.purchase.domain;

/**
 * 行业分类.
 */
public class HangyeData {
	private String catename;

	public String getCatename() {
		return catename;
	}
}
