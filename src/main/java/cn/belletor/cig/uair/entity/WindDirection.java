/*
 * Describes one wind direction by id, Chinese and English names, and two int values that its
 * comments mark as the dark and light identifiers. It has no logic: the five-argument constructor
 * or the setters fill it, and the getters return the stored values unchanged.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

public class WindDirection implements Serializable {

	private static final long serialVersionUID = 6568048204002451221L;

	// ID
	private String id;
	// 名称-中文
	private String name_ch;
	// 名称-英文
	private String name_en;
	// 表示符Id(深色)
	private int res_id;
	// 表示符Id(浅色)
	private int res_light_id;

	/**
	 * Strings stay null and both ints stay 0 until set.
	 */
	public WindDirection() {

	}

	public WindDirection(String id, String name_ch, String name_en, int res_id,
			int res_light_id) {
		this.id = id;
		this.name_ch = name_ch;
		this.name_en = name_en;
		this.res_id = res_id;
		this.res_light_id = res_light_id;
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

	public int getRes_id() {
		return res_id;
	}

	public int getRes_light_id() {
		return res_light_id;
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

	public void setRes_id(int res_id) {
		this.res_id = res_id;
	}

	public void setRes_light_id(int res_light_id) {
		this.res_light_id = res_light_id;
	}

}
