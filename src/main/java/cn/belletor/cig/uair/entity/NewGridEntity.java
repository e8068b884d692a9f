/*
 * Holds one grid's id and its seven readings in public fields, all set through the constructor.
 */
package cn.belletor.cig.uair.entity;

/**
 * 网格实体
 * 
 */
public class NewGridEntity {

	public String gridID;
	/**
	 * Boxed Integer fields can hold null, but values read with getInt never are.
	 */
	public Integer pm25;
	public Integer pm10;
	public Integer no2;
	public Integer so2;
	public Integer co;
	public Integer o3;
	public Integer aqi;
	
	public NewGridEntity(String gridID, Integer pm25, Integer pm10,
			Integer no2, Integer so2, Integer co, Integer o3, Integer aqi) {
		this.gridID = gridID;
		this.pm25 = pm25;
		this.pm10 = pm10;
		this.no2 = no2;
		this.so2 = so2;
		this.co = co;
		this.o3 = o3;
		this.aqi = aqi;
	}

}
