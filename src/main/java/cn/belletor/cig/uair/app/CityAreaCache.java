/*
 * Process-wide cache of the city-area list, kept in ObjectStorage under one key; getInstance
 * lazily creates the single instance with the application context, and reads never return null.
 */
package cn.belletor.cig.uair.app;

import android.content.Context;

import cn.belletor.cig.uair.entity.CityArea;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.storage.ObjectStorage;

import java.util.ArrayList;

public class CityAreaCache
{

    private static CityAreaCache instance;
    private ObjectStorage storage;

    private CityAreaCache(Context context)
    {
          this.storage = ObjectStorage.getInstance(context);
    }

    public static CityAreaCache getInstance()
    {
        if (instance == null)
        {
            instance = new CityAreaCache(AppContextHolder.getAppContext());
        }
        return instance;
    }

    public ArrayList<CityArea> getCityAreas()
    {
        ArrayList<CityArea> list = null;
        // Any storage or cast failure is swallowed; both a failure and a missing entry yield a new
        // empty list.
        try
        {
            list = (ArrayList<CityArea>) storage.getObject("OBJ_KEY_CITY_AREA");
        }
        catch(Exception ignored)
        {}

        if (list == null)
        {
            return new ArrayList<CityArea>();
        }
        return list;
    }

    public boolean saveCityAreas(ArrayList<CityArea> list)
    {
        return storage.saveObject(list, "OBJ_KEY_CITY_AREA");
    }


}
