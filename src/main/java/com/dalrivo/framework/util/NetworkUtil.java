/*
 * Answers connectivity questions from the active network reported by the ConnectivityManager of
 * the SmartKey context. Each call queries afresh and holds no state; with no active network all
 * three answer false.
 */
package com.dalrivo.framework.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class NetworkUtil {


    private static final SmartLogger LOG = LoggerFactory2.getLogger(NetworkUtil.class);

    private NetworkUtil() {
    }

    /**
     * 判断无线网络连接是否可用.
     *
     * @return true表示连接可用，false表示连接不可用
     */
    public static boolean isWifiNetwork() {
        ConnectivityManager manager = SystemServices.getConnectivityManager(SmartKey.getInstance());

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            LOG.logLine("isWifiNetwork - networkInfo is null");
            return false;
        }

        // True only when the active network's type is Wi-Fi; its connected state is not consulted
        // here, unlike in isNetworkConnected.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;
    }

    /**
     * 判断移动网络连接是否可用.
     *
     * @return true表示连接可用，false表示连接不可用
     */
    public static boolean isMobileNetwork() {
        ConnectivityManager manager = SystemServices.getConnectivityManager(SmartKey.getInstance());

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            LOG.logLine("isMobileNetwork - networkInfo is null");
            return false;
        }

        // Mirrors isWifiNetwork for TYPE_MOBILE, checking the type only.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }

        return false;
    }

    /**
     * 判断网络连接是否可用.
     * <p>
     * 此方法不同于无线网络和移动网络连接的可用性判断，它仅仅是判断是否有网络连接.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = SystemServices.getConnectivityManager(SmartKey.getInstance());

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        // Unlike the type checks, this ignores the network type and reports the active network's
        // connected state, which is false while it is still connecting.
        return networkInfo.isConnected();
    }
}
