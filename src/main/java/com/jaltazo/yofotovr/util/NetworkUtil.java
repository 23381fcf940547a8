/*
 * Maps the active network reported by ConnectivityManager to one of three int codes: no active
 * network gives NOCONNECTION, TYPE_WIFI gives WIFI, and any other type, such as ethernet or
 * Bluetooth, gives MOBILE.
 */
package com.jaltazo.yofotovr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * 无网络连接
     */
    public static final int NOCONNECTION = 0;
    /**
     * WIFI网络
     */
    public static final int WIFI = 1;
    /**
     * 无线广域网
     */
    public static final int MOBILE = 2;

    /**
     * 获取当前网络类型
     *
     * @param ctx
     * @return 网络类型 如：WIFI MOBILE 等 NOCONNECTION=unconnected
     */
    public static int getNetworkType(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        int result = NOCONNECTION;
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                result = WIFI;
            } else {
                result = MOBILE;
            }
        }
        return result;
    }
}
