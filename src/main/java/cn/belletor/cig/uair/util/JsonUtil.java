/*
 * Parses JSON into a given class with one lazily created Gson. A null result, as from empty input,
 * is turned into JsonSyntaxException.
 */
package cn.belletor.cig.uair.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil
{
    private static Gson gson = null;
    
    public static <T> T fromJson(String json, Class<T> clazz)
    {
        if (gson == null)
        {
            gson = new Gson();
        }
        T model = null;
        if (gson != null)
        {
            model = gson.fromJson(json, clazz);
        }
        if (model == null)
        {
            throw new JsonSyntaxException("");
        }
        return model;
    }
}
