package com.dalrivo.framework.webbridge;

import android.os.Build;
import android.os.SystemProperties;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统属性或编译时的属性。
 */
@SuppressWarnings("unused")
class BuildInfoBridge {

    private static final SmartLogger logger = LoggerFactory2.getLogger(BuildInfoBridge.class);

    private final WebView webView;

    public BuildInfoBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * 获取系统属性。
     *
     * @param key 系统属性键
     * @return 返回系统属性值
     */
    @JavascriptInterface
    public String get(String key) {
        return SystemProperties.get(key);
    }

    /**
     * 获取Build中的属性。这包括了 Build 和 Build.VERSION 类中的常量。
     *
     * @return 返回属性列表值。
     */
    @JavascriptInterface
    public String getBuildProperties() {
        JSONObject object = new JSONObject();
        try {
            object.put("ro.build.id", Build.ID);//Build numbers.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.display.id", Build.DISPLAY);//Build ID string meant for displaying to the user.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.name", Build.PRODUCT);//Name of the overall product.see {@link #MODEL}
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.device", Build.DEVICE);//Name of the industrial design. See {@link #MODEL}.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.board", Build.BOARD);//Name of the underlying board, like "goldfish".
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.cpu.abi", Build.CPU_ABI); //The name of the instruction set (CPU type + ABI convention) of native code. See [android.os.Build#SUPPORTED_ABIS supported ABIs] which supersedes this parameter.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.cpu.abi2", Build.CPU_ABI2); //The name of the alternate instruction set (CPU type + ABI convention) of native code. See [android.os.Build#SUPPORTED_ABIS supported ABIs] which supersedes this parameter.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.manufacturer", Build.MANUFACTURER);//The manufacturer of the product/hardware.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.brand", Build.BRAND);//The consumer-visible brand with which the product/hardware will be associated, if any..
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.product.model", Build.MODEL);//The end-user-visible name for the end product.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.bootloader", Build.BOOTLOADER);//Device bootloader version.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.hardware", Build.HARDWARE);//The name of the hardware (from the kernel command line or /proc).
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.serialno", Build.SERIAL);//The hardware serial number, if available. Alphanumeric only, case-insensitive.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.version.incremental", Build.VERSION.INCREMENTAL);//The internal value used by the underlying source control to represent this build. E.g., a perforce changelist number or a git hash.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.version.release", Build.VERSION.RELEASE);//The user-visible version string. E.g., "1.0" or "3.4b5".
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.version.sdk", Build.VERSION.SDK_INT);//The user-visible SDK version of the framework.Possible values are defined in {@link Build.VERSION_CODES}.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.version.codename", Build.VERSION.CODENAME);//The current development codename, or the string "REL" if this is     a release build.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.type", Build.TYPE);//设备镜像的构建类型。例如"user","userdebug"等等.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.tags", Build.TAGS);//描述构建的附加标签,由逗号分隔.例如,"unsigned","debug".
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.fingerprint", Build.FINGERPRINT);//A string that uniquely identifies this build. Do not attempt to parse this value.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.date.utc", Build.TIME);//Android系统构建时刻的一个值,包含从1970年1月1日到最后一次构建时刻之间的毫秒数.
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.user", Build.USER);//The name of the user doing the build (the Java user.name value).
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        try {
            object.put("ro.build.host", Build.HOST);//The name of the build host (the Java user.host value).
        } catch (JSONException e) {
            logger.logThrowableLine(e);
        }
        return object.toString();
    }

}
