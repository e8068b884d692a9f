/*
 * Supplies calendar data for an area and date range through a cache-backed DAO keyed on areaID,
 * start and end. loadCalendar starts a background fetch and at once returns whatever the cache
 * already holds for the same key. The caller can show that stored data while the callback later
 * delivers the fetched result.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.entity.XCalendarResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.DBException;
import net.iaf.framework.exception.NetworkException;

public class CalendarRepository extends AsyncRequest {

	private CacheDao<XCalendarResult> cacheDao = null;

	public CalendarRepository() {
		cacheDao = new CacheDao<XCalendarResult>(new XCalendarResult(), true);
	}

	private XCalendarResult getCachedCalendar(String areaID, String start, String end) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaID", areaID);
		params.put("start", start);
		params.put("end", end);
		XCalendarResult result = null;
		
		try {
			result = cacheDao.query(params);
		} catch (DBException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	private XCalendarResult loadCalendarData(Callback<XCalendarResult> callback, String areaID, String start, String end, boolean forceUpdate) {
		executeTask("get_Weather_AreaID", callback, new Task<Object, XCalendarResult>() {
			@Override
			public XCalendarResult run(Object... s) throws NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("areaID", (String) s[0]);
				params.put("start", (String) s[1]);
				params.put("end", (String) s[2]);
				// Arguments travel as Object, so the caller boxes the flag and this cast unboxes
				// it; anything but a Boolean at index 3 throws ClassCastException.
				boolean forceUpdate = (Boolean) s[3];
				return cacheDao.fetch(params, forceUpdate, true);
			}
		}, areaID, start, end, Boolean.valueOf(forceUpdate));
		
		// This read runs right after the task is handed off, so it returns the cache state from
		// before that fetch completes, or null if the read fails.
		return getCachedCalendar(areaID, start, end);
	}

	public XCalendarResult loadCalendar(Callback<XCalendarResult> callback, String areaID, String start, String end) {

		// Always passes false for forceUpdate, so no public path here asks for a forced update.
		return loadCalendarData(callback, areaID, start, end, false);
	}
}
