/*
 * Store settings whose field and setter names match the server's JSON keys, such as store_name, so
 * parsing fills them; the class has no getters.
 */
package cn.beltafen.domain;

/**
 * 店铺设置，由FinalDb按id保存
 */
public class StoreSetting {
	private int id;
	private String store_name;
	private String store_notice;
	private int ads_on;
	private int push_service_on;

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setStore_notice(String store_notice) {
		this.store_notice = store_notice;
	}

	public void setAds_on(int ads_on) {
		this.ads_on = ads_on;
	}

	public void setPush_service_on(int push_service_on) {
		this.push_service_on = push_service_on;
	}
}
