/*
 * Wraps the shared Baidu location client as a singleton. The constructor configures high-accuracy
 * GCJ-02 fixes with addresses, and the later setters read the client's current option, change one
 * field and write it back. Callers register listeners, then call start, which either starts the
 * client or asks an already running one for a fresh fix.
 */
package cn.belletor.cig.uair.util;

import cn.belletor.cig.uair.app.UAirApplication;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.iaf.framework.util.LogUtil;

public class LocationHelper
{
    private static LocationHelper instance = null;

    private int scanSpan = 0;

    private LocationClient client = null;

    private LocationHelper()
    {
        client = new LocationClient(UAirApplication.getContext());
        configure();
    }

    private void configure()
    {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);

        client.setLocOption(option);
    }

    public void setScanSpan(int span)
    {
        this.scanSpan = span;
        // Reading the current option first preserves the other settings made in configure.
        LocationClientOption option = client.getLocOption();
        option.setScanSpan(this.scanSpan);
        client.setLocOption(option);
    }

    public static LocationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new LocationHelper();
        }
        // Resetting the field does not touch the client's option, which keeps the last span passed
        // to setScanSpan.
        instance.scanSpan = 0;
        return instance;
    }

    public void addListener(BDLocationListener listener)
    {
        client.registerLocationListener(listener);
    }

    public void setNeedAddress(boolean needAddress)
    {
        LocationClientOption option = client.getLocOption();
        option.setIsNeedAddress(needAddress);
        client.setLocOption(option);
    }

    public void start()
    {
        if (!client.isStarted())
        {
            this.client.start();
        }
        else
        {
            // When the client is already started, requestLocation is called and its return code is
            // only logged.
            LogUtil.debug("Location" + client.requestLocation());
        }
    }

    public void removeListener(BDLocationListener listener)
    {
        client.unRegisterLocationListener(listener);
    }
}
