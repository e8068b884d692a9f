/*
 * Checks CityAreaDao.searchCities against the bundled city list. A Chinese name finds one city
 * with its area id and province, and a pinyin prefix matches in any case. A string of initials
 * matches the first letters of each syllable. Empty or null input gives an empty list instead of
 * an exception.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.entity.CityArea;

/** The city picker's search over the shipped assets/citylist.csv. */
@RunWith(RobolectricTestRunner.class)
public class CityAreaDaoTest {

    /**
     * Flattens results to city names so the assertions can test membership without depending on
     * result order.
     */
    private static List<String> names(ArrayList<CityArea> cities) {
        List<String> names = new ArrayList<String>();
        for (CityArea c : cities) {
            names.add(c.getCityname());
        }
        return names;
    }

    @Test
    public void searchByChineseNameFullPinyinAndInitials() {
        CityAreaDao dao = new CityAreaDao();

        ArrayList<CityArea> beijing = dao.searchCities("北京");
        assertEquals(1, beijing.size());
        assertEquals("101010100", beijing.get(0).getAreaid());
        assertEquals("北京", beijing.get(0).getProvince());

        // full pinyin prefix, any case: 海淀 and 海口, not 哈尔滨
        List<String> hai = names(dao.searchCities("Hai"));
        assertTrue(hai.contains("海淀") && hai.contains("海口"));
        // Exactly two hits means the prefix must match the whole of hai, so a city whose pinyin
        // starts only with ha is left out.
        assertEquals(2, hai.size());

        // initials: "sjz" only 石家庄; "sz" both 深圳 (shenzhen) and 苏州 (py sz)
        assertEquals(Collections.singletonList("石家庄"), names(dao.searchCities("sjz")));
        List<String> sz = names(dao.searchCities("sz"));
        assertTrue(sz.contains("深圳") && sz.contains("苏州"));
        // The first hit for hd must report 北京 as its top-level city, so results carry the parent
        // city as well as the district.
        assertEquals("北京", dao.searchCities("hd").get(0).getOneLevelCityname());

        // Both an empty and a null query must give an empty list, not throw.
        assertTrue(dao.searchCities("").isEmpty());
        assertTrue(dao.searchCities(null).isEmpty());
    }
}
