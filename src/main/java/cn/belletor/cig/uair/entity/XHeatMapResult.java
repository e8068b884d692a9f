/*
 * Top-level JSON response for the current heat map: the XHeatMapEntity under "Entity", plus
 * "IsSuccess" and "Message" strings. As a BaseJsonEntity it supplies the AQIInference URL from
 * ServerConfig.apiServerUrl, a cache time from DeviceInfo.getPluginCacheTime() and a Gson-based
 * parseJson2Entity. getMethodName and parseSoapObject2Entity return null.
 */
package cn.belletor.cig.uair.entity;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.BaseJsonEntity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.ksoap2.serialization.SoapObject;

/**
 * 热力图请求的结果
 */
public class XHeatMapResult extends BaseJsonEntity<XHeatMapResult> {

    /**
     * 热力图内容
     */
    @SerializedName("Entity")
    private XHeatMapEntity heatMapEntity;
    /**
     * 热力图网络调用状态
     */
    @SerializedName("IsSuccess")
    private String isSuccess;
    /**
     * 热力图网络信息
     */
    @SerializedName("Message")
    private String message;

    @Override
    public int getCacheTime() {
        return DeviceInfo.getPluginCacheTime();
    }

    public XHeatMapEntity getHeatMapEntity() {
        return heatMapEntity;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    public String getUrl() {
        return cn.belletor.cig.uair.app.ServerConfig.apiServerUrl + "/Weather/AQIInference?";
    }

    @Override
    public XHeatMapResult parseJson2Entity(String json) {
        // Returns a new object and leaves this instance unchanged. Gson fills the nested entity's
        // "Time" and "List" keys, while mPixels is absent from the JSON and stays null until
        // getHeatMap allocates it.
        Gson gson = new Gson();
        return gson.fromJson(json, XHeatMapResult.class);
    }

    @Override
    public XHeatMapResult parseSoapObject2Entity(SoapObject object) {
        return null;
    }


}
