/*
 * Describes one weather phenomenon by id, Chinese and English names and an int icon value, and
 * copy() lets one instance take over all fields of another.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

public class WeatherPhenomena implements Serializable {
	private static final long serialVersionUID = -6130064159491958205L;
	// ID
	private String id;
	// 名称-中文
	private String name_ch;
	// 名称-英文
	private String name_en;
	// 图标Id
	private int icon_res;

	public WeatherPhenomena() {

	}

	/**
	 * icon_res stays 0 until setIcon_res or copy sets it.
	 */
	public WeatherPhenomena(String id, String name_ch, String name_en) {
		this.id = id;
		this.name_ch = name_ch;
		this.name_en = name_en;
		this.icon_res = 0;
	}

	/**
	 * All four fields are overwritten, the icon included, and a null argument leaves this object
	 * unchanged instead of throwing.
	 */
	public void copy(WeatherPhenomena phenomena) {
		if (phenomena != null) {
			id = phenomena.id;
			name_ch = phenomena.name_ch;
			name_en = phenomena.name_en;
			icon_res = phenomena.icon_res;
		}
	}

	public int getIcon_res() {
		return icon_res;
	}

	public String getId() {
		return id;
	}

	public String getName_ch() {
		return name_ch;
	}

	public String getName_en() {
		return name_en;
	}

	public void setIcon_res(int icon_res) {
		this.icon_res = icon_res;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName_ch(String name_ch) {
		this.name_ch = name_ch;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
}
