/*
 * Delegates to CityAreaDao.findCityCode; creating it loads the city list unless another
 * CityAreaDao has already done so.
 */
package cn.belletor.cig.uair.controller;

/**
 * 由城市名查找空气质量城市编号（城市列表的 code 列）
 */
public class CityIdLookup {

	private CityAreaDao cityAreaDao = new CityAreaDao();

	/**
	 * @return 城市编号，该城市没有编号时为null
	 */
	public String findCityId(String cityName) {
		return cityAreaDao.findCityCode(cityName);
	}
}
