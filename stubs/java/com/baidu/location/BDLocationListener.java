package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (a device): receives each fix from LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
