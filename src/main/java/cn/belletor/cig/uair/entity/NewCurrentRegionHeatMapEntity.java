/*
 * Turns a JSON object with a "Time" string and a "List" array into a time value and one
 * NewGridEntity per array element. Each element gives an "Id" string and seven integer readings. A
 * JSONException stops the parse and is printed, and fields set before the failure are kept.
 */
package cn.belletor.cig.uair.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCurrentRegionHeatMapEntity {
    String time;

    List<NewGridEntity> grids;
    public NewCurrentRegionHeatMapEntity(JSONObject jsonObject) {
        try {
            time = jsonObject.getString("Time");
            // If "Time" is missing, grids stays null. If a later element fails, grids keeps the
            // elements parsed before it.
            grids = new ArrayList<NewGridEntity>();

            JSONArray array = jsonObject.getJSONArray("List");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject2 = array.getJSONObject(i);
                // A missing or non-numeric key in any element ends the whole parse.
                NewGridEntity gridEntity = new NewGridEntity(jsonObject2
                        .getString("Id"), jsonObject2.getInt("PM25"),
                        jsonObject2.getInt("PM10"), jsonObject2.getInt("NO2"),
                        jsonObject2.getInt("SO2"), jsonObject2.getInt("CO"),
                        jsonObject2.getInt("O3"), jsonObject2.getInt("AQI"));
                grids.add(gridEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
