/*
 * Mutable wrapper around a single GG value, with a getter and setter.
 */
package cn.norvemex.purchase.domain;

/**
 * 广告
 * 
 */
public class GuanggaoData {
	private GG gg;

	public GG getGg() {
		return gg;
	}

	public void setGg(GG gg) {
		this.gg = gg;
	}



}
