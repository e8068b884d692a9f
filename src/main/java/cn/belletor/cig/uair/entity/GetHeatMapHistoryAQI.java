/*
 * Fetches the last 24 hours of heat-map snapshots for one fixed area and parses each snapshot with
 * GetHeatMapCurrentAQI into CityAQI. parseJson2Entity fills this instance, calls setUpdateTime,
 * and returns this instance.
 */
package cn.belletor.cig.uair.entity;

import android.util.Log;

import cn.belletor.cig.uair.app.ApiConfig;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class GetHeatMapHistoryAQI extends BaseJsonEntity<GetHeatMapHistoryAQI> {
	private static final long	serialVersionUID	= 5123810258076910981L;
	private ArrayList<GetHeatMapCurrentAQI>	CityAQI;

	@Override
	public int getCacheTime() {
		return ApiConfig.getCacheTime();
	}

	public ArrayList<GetHeatMapCurrentAQI> getCityAQI() {
		return CityAQI;
	}

	@Override
	public String getMethodName() {
		return null;
	}

	@Override
	public String getUrl() {
		// covers the last 24 hours
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm");
		// The literal %20 in the pattern is written out unchanged, which puts a URL-encoded space
		// between date and time. The start is 86,400,000 ms (24*60*60*1000, within int range)
		// before now.
		String end = simpleDateFormat.format(new Date());
		Date now = new Date();
		String start = simpleDateFormat.format(now.getTime() - 24*60*60*1000);
		return cn.belletor.cig.uair.app.ServerConfig.weatherServerUrl + "/Weather/AQIInferenceCityHistory?areaID=101010100&level=2&start=" + start + "&end=" + end + "&";
	}

	@Override
	public GetHeatMapHistoryAQI parseJson2Entity(String json) {
		CityAQI = new ArrayList<GetHeatMapCurrentAQI>();
		String[] pieces = json.split("AQIInference");
		// The text is split at each "AQIInference". Pieces 0 and 1 and the last piece are skipped,
		// and each remaining piece contributes its first [ ... ] array, brackets kept, as one
		// snapshot.
		for (int i = 2; i < pieces.length - 1; i++) {
			GetHeatMapCurrentAQI obj = new GetHeatMapCurrentAQI();
			Log.e("entity", pieces[i].substring(pieces[i].indexOf('['), pieces[i].indexOf(']') + 1));
			pieces[i] = pieces[i].substring(pieces[i].indexOf('['), pieces[i].indexOf(']') + 1);
			CityAQI.add(obj.parseJson2Entity(pieces[i]));
		}
		setUpdateTime();
		return this;
	}

	@Override
	public GetHeatMapHistoryAQI parseSoapObject2Entity(SoapObject object) {
		return null;
	}

	public void setCityAQI(ArrayList<GetHeatMapCurrentAQI> cityAQI) {
		CityAQI = cityAQI;
	}
}
