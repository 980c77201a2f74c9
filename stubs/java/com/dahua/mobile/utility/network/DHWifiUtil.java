/*
 * Stand-in for the maker's Wi-Fi helper (com.dahua.mobile.utility.network.DHWifiUtil, not published): a thin
 * wrapper of android.net.wifi.WifiManager.
 */
package com.dahua.mobile.utility.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class DHWifiUtil {
    private final WifiManager mWifiManager;

    public DHWifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The last scan's entry of the network the phone is connected to (its capabilities tell the security), or null. */
    public ScanResult getScanResult() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (info == null || info.getSSID() == null || results == null) {
            return null;
        }
        String ssid = info.getSSID().replace("\"", "");
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                return result;
            }
        }
        return null;
    }
}
