/*
 * Loads the CSV asset once into a static list shared by every instance (each constructor calls
 * loadRows), then answers each lookup with a linear scan. Rows with fewer than ten fields are
 * dropped at load time, so every column index used later exists. Exact-name lookups take the first
 * matching row. Prefix searches compare the name as typed and the pinyin columns in lower case.
 * rows is set before reading starts, so a failed read leaves it empty or partly filled and is
 * never retried.
 */
package cn.belletor.cig.uair.controller;

import android.text.TextUtils;
import android.util.Log;

import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.HeatMapCityEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.iaf.framework.app.AppContextHolder;

/**
 * 城市列表，来自随应用发布的 assets/citylist.csv（UTF-8，首行为列名）：
 * areaid,name,district,province,pinyin,py,lat,lng,code,major
 * name 为地区名（如海淀），district 为其所属一级城市（如北京），code 为空气质量/热力图城市编号（可空），
 * major 为 1 的城市显示在热门城市表格中。文件只读一次，之后在内存中查找。
 */
public class CityAreaDao {

	private static final String CITY_LIST_FILE = "citylist.csv";
	/**
	 * Columns 6 and 7 (lat, lng) are not read by this class.
	 */
	private static final int AREAID = 0, NAME = 1, DISTRICT = 2, PROVINCE = 3, PINYIN = 4, PY = 5, CODE = 8, MAJOR = 9;

	/**
	 * Assigned once inside loadRows under the class lock; after that it is only read.
	 */
	private static ArrayList<String[]> rows = null;

	public CityAreaDao() {
		loadRows();
	}

	private static synchronized void loadRows() {
		if (rows != null) {
			return;
		}
		rows = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(AppContextHolder.getContext().getAssets()
					.open(CITY_LIST_FILE), "UTF-8"));
			// 跳过列名
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				// Limit -1 keeps trailing empty fields, so "a,b,c,d,e,f,g,h,," gives 10 fields
				// with an empty code and major and passes the check below; without it the split
				// would give 8 fields and the row would be dropped.
				String[] row = line.split(",", -1);
				if (row.length > MAJOR) {
					rows.add(row);
				}
			}
		} catch (IOException e) {
			Log.e("CityAreaDao", "城市列表读取失败", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Only areaid, name, province and district are copied; the pinyin, code and major columns stay
	 * behind.
	 */
	private CityArea toCityArea(String[] row) {
		CityArea area = new CityArea();
		area.setAreaid(row[AREAID]);
		area.setCityname(row[NAME]);
		area.setProvince(row[PROVINCE]);
		area.setOneLevelCityname(row[DISTRICT]);
		return area;
	}

	/**
	 * The first match wins, so when names repeat, the earlier row in the file is always returned.
	 */
	private String[] findRow(String name) {
		for (String[] row : rows) {
			if (row[NAME].equals(name)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * 按中文名、全拼或简拼的前缀查找，空关键字返回空列表
	 */
	public ArrayList<CityArea> searchCities(String keyword) {
		ArrayList<CityArea> cities = new ArrayList<CityArea>();
		if (TextUtils.isEmpty(keyword)) {
			return cities;
		}
		// Only the pinyin columns are compared in lower case, so "BJ" matches py "bj", while the
		// Chinese name is compared as typed.
		String lower = keyword.toLowerCase();
		for (String[] row : rows) {
			// A row that matches on several fields is still added once.
			if (row[NAME].startsWith(keyword) || row[PINYIN].startsWith(lower) || row[PY].startsWith(lower)) {
				cities.add(toCityArea(row));
			}
		}
		return cities;
	}

	/**
	 * 名称完全相同的城市，没有则返回null
	 */
	public CityArea findCityByName(String name) {
		String[] row = findRow(name);
		return row == null ? null : toCityArea(row);
	}

	public ArrayList<CityArea> findCitiesByCityName(String name) {
		ArrayList<CityArea> cities = new ArrayList<CityArea>();
		for (String[] row : rows) {
			if (row[NAME].equals(name)) {
				cities.add(toCityArea(row));
			}
		}
		return cities;
	}

	/**
	 * 一级城市（地区名即所属城市名）中名称或拼音以关键字开头的，完全相同的排在前面
	 */
	public ArrayList<CityArea> findCitiesByDistrict(String keyword) {
		ArrayList<CityArea> cities = new ArrayList<CityArea>();
		if (TextUtils.isEmpty(keyword)) {
			return cities;
		}
		String lower = keyword.toLowerCase();
		for (String[] row : rows) {
			if (!row[NAME].equals(row[DISTRICT])) {
				continue;
			}
			if (row[NAME].equals(keyword)) {
				// Each exact match is inserted at index 0, so with several exact matches the one
				// scanned last comes first.
				cities.add(0, toCityArea(row));
			} else if (row[NAME].startsWith(keyword) || row[PINYIN].startsWith(lower) || row[PY].startsWith(lower)) {
				cities.add(toCityArea(row));
			}
		}
		return cities;
	}

	/**
	 * 所属一级城市的名称，未知城市返回null
	 */
	public String getDistrictName(String cityName) {
		String[] row = findRow(cityName);
		return row == null ? null : row[DISTRICT];
	}

	/**
	 * 城市所属的一级城市
	 */
	public CityArea getMainCityArea(String cityName) {
		String district = getDistrictName(cityName);
		// Two lookups: first the district name of cityName, then the first row whose name equals
		// that district.
		return district == null ? null : findCityByName(district);
	}

	public ArrayList<CityArea> getMajorCities() {
		ArrayList<CityArea> cities = new ArrayList<CityArea>();
		for (String[] row : rows) {
			// major is compared as the string "1"; empty or any other value excludes the row.
			if ("1".equals(row[MAJOR])) {
				cities.add(toCityArea(row));
			}
		}
		return cities;
	}

	/**
	 * 城市的空气质量城市编号，没有则返回null
	 */
	public String findCityCode(String name) {
		String[] row = findRow(name);
		return row == null || TextUtils.isEmpty(row[CODE]) ? null : row[CODE];
	}

	public ArrayList<HeatMapCityEntity> getHeatMapCities() {
		ArrayList<HeatMapCityEntity> cities = new ArrayList<HeatMapCityEntity>();
		for (String[] row : rows) {
			if (!TextUtils.isEmpty(row[CODE])) {
				cities.add(new HeatMapCityEntity(row[AREAID], row[NAME], row[CODE]));
			}
		}
		return cities;
	}

	/**
	 * 不支持热力图的城市返回null
	 */
	public HeatMapCityEntity getHeatMapCityByName(String name) {
		String code = findCityCode(name);
		// findRow runs twice, once inside findCityCode and again here for the areaid, and both
		// times returns the same first-matching row.
		return code == null ? null : new HeatMapCityEntity(findRow(name)[AREAID], name, code);
	}
}
