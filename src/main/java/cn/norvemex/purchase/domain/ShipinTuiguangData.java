/*
 * Mutable data holder grouping a list of ShipinTuiguangActivity.ShipinData with eight string
 * fields: ewm, tit and six link fields. Each setter only assigns its argument, so the list is
 * shared with the caller and later changes to that list show through getShipinDatas. No field is
 * validated or defaulted, so every getter returns null until its setter has run.
 */
package cn.norvemex.purchase.domain;

import cn.dorridex.zhuanfa.ShipinTuiguangActivity;

import java.util.List;

public class ShipinTuiguangData {
	private List<ShipinTuiguangActivity.ShipinData> shipinDatas;
	private String ewm;
	private String tit;
	private String tdlink;
	private String yktdlink;
	private String aqylink;
	private String txlink;
	private String fivesixlink;
	private String lslink;

	public List<ShipinTuiguangActivity.ShipinData> getShipinDatas() {
		return shipinDatas;
	}

	public void setShipinDatas(List<ShipinTuiguangActivity.ShipinData> shipinDatas) {
		this.shipinDatas = shipinDatas;
	}

	public String getEwm() {
		return ewm;
	}

	public void setEwm(String ewm) {
		this.ewm = ewm;
	}

	public String getTit() {
		return tit;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public String getTdlink() {
		return tdlink;
	}

	public void setTdlink(String tdlink) {
		this.tdlink = tdlink;
	}

	public String getYktdlink() {
		return yktdlink;
	}

	public void setYktdlink(String yktdlink) {
		this.yktdlink = yktdlink;
	}

	public String getAqylink() {
		return aqylink;
	}

	public void setAqylink(String aqylink) {
		this.aqylink = aqylink;
	}

	public String getTxlink() {
		return txlink;
	}

	public void setTxlink(String txlink) {
		this.txlink = txlink;
	}

	public String getFivesixlink() {
		return fivesixlink;
	}

	public void setFivesixlink(String fivesixlink) {
		this.fivesixlink = fivesixlink;
	}

	public String getLslink() {
		return lslink;
	}

	public void setLslink(String lslink) {
		this.lslink = lslink;
	}

}
