package cn.norvemex.purchase.db;

/**
 * A province, city or district: its code (GB/T 2260), name and parent code.
 */
public class Area {
	private String code;
	private String name;
	private String pcode;

	public Area() {
	}

	public Area(String code, String name, String pcode) {
		this.code = code;
		this.name = name;
		this.pcode = pcode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
