package cn.norvemex.purchase.domain;

/**
 * 国际区号: country name and dialling code (id).
 */
public class Country {
	private String country;
	private String id;

	public String getCountry() {
		return country;
	}

	public String getId() {
		return id;
	}
}
