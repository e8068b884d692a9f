/*
 * Groups six int icon values for one weather id: brown and white variants for day and night, plus
 * large white ones. The full constructor sets each value, the three-argument one reuses the white
 * pair for the large pair, and the empty one leaves everything at defaults for the setters to
 * fill.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

public class WeatherIcon implements Serializable {
	private static final long serialVersionUID = 4671568496349259980L;
	private String id;
	private int icon_day_brown;
	private int icon_night_brown;
	private int icon_day_white;
	private int icon_night_white;
	private int icon_day_white_big;
	private int icon_night_white_big;
	
	public WeatherIcon(String id,int icon_day_brown,int icon_night_brown,
			int icon_day_white,int icon_night_white,int icon_day_white_big,int icon_night_white_big){
		this.id=id;
		this.icon_day_brown=icon_day_brown;
		this.icon_night_brown=icon_night_brown;
		this.icon_day_white=icon_day_white;
		this.icon_night_white=icon_night_white;
		this.icon_day_white_big=icon_day_white_big;
		this.icon_night_white_big=icon_night_white_big;
	}
	
	/**
	 * The brown values stay 0 here, and the large white values copy the normal white ones, so
	 * passing 5 and 6 makes getIcon_day_white_big() return 5 and getIcon_night_white_big() return
	 * 6.
	 */
	public WeatherIcon(String id,int icon_day_white,int icon_night_white){
		this.id=id;
		this.icon_day_white=icon_day_white;
		this.icon_night_white=icon_night_white;
		this.icon_day_white_big=icon_day_white;
		this.icon_night_white_big=icon_night_white;
	}
	/**
	 * id stays null and every int stays 0 until a setter runs.
	 */
	public WeatherIcon(){
		
	}

	public int getIcon_day_brown() {
		return icon_day_brown;
	}
	public int getIcon_day_white() {
		return icon_day_white;
	}
	public int getIcon_day_white_big() {
		return icon_day_white_big;
	}
	public int getIcon_night_brown() {
		return icon_night_brown;
	}
	public int getIcon_night_white() {
		return icon_night_white;
	}
	public int getIcon_night_white_big() {
		return icon_night_white_big;
	}
	
	public String getId() {
		return id;
	}

	public void setIcon_day_brown(int iconDayBrown) {
		icon_day_brown = iconDayBrown;
	}

	public void setIcon_day_white(int iconDayWhite) {
		icon_day_white = iconDayWhite;
	}

	public void setIcon_day_white_big(int iconDayWhiteBig) {
		icon_day_white_big = iconDayWhiteBig;
	}

	public void setIcon_night_brown(int iconNightBrown) {
		icon_night_brown = iconNightBrown;
	}

	public void setIcon_night_white(int iconNightWhite) {
		icon_night_white = iconNightWhite;
	}
	public void setIcon_night_white_big(int iconNightWhiteBig) {
		icon_night_white_big = iconNightWhiteBig;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
}
