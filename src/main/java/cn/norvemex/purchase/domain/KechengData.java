/*
 * A read-only name and id pair; nothing here assigns either field.
 */
package cn.norvemex.purchase.domain;

/**
 * 课程分类: name and id.
 */
public class KechengData {
	private String catename;
	private String id;

	public String getCatename() {
		return catename;
	}

	public String getId() {
		return id;
	}
}
