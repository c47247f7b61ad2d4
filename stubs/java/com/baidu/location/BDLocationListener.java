// Stand-in for the Baidu location SDK's BDLocationListener, written from this project's callers:
// LocationClient.start() hands each registered listener the location it found.
package com.baidu.location;

public interface BDLocationListener
{
    void onReceiveLocation(BDLocation location);
}
