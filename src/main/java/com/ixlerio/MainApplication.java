/*
 * Application subclass that sets up process-wide state when the app process starts. It keeps
 * static handles to itself and the application context and starts crash logging. It then copies
 * device details into fields for the getters and registers for push only when running in the app's
 * main process. getDeviceInfo reads from the static context, so that context must be assigned
 * before it runs.
 */
package com.ixlerio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixlerio.model.UserInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MainApplication extends Application {
    /**
     * Assigned only on the first onCreate; getInstance hands it out typed as a plain Context.
     */
    private static MainApplication instance;

    /**
     * Static, so every caller sees the same login info; setUserInfo writes it through an instance,
     * but the value is shared.
     */
    private static UserInfo userInfo;
    private static Context context;
    private String imei ;//移动设备国际身份码

    private String phonetype;//手机类型

    private String phonebrand ; //手机品牌

    private String osversion;
    // 小米推送APP_ID 和 APP_KEY
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before getDeviceInfo below, which looks up the telephony service through this
        // static context.
        context = getApplicationContext();
        if (instance == null) {
            instance = this;
        }
        CrashLogger.init(true);
        getDeviceInfo();

        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
    }

    // 仅在主进程中注册推送
    private boolean shouldInit() {
        // Every process of the app creates its own Application, so this finds the process with our
        // pid and checks that its name equals the package name, which is true only for the main
        // process.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static Context getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取登录信息
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 获取手机信息：移动设备国际身份码，手机类型，手机品牌
     */
    public void getDeviceInfo() {

        TelephonyManager mTm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission the SecurityException is swallowed and imei stays
        // null, while model, brand and OS version below are still filled in.
        try {
            imei = mTm.getDeviceId();
            mTm.getSubscriberId();
        } catch (SecurityException e) {
            // 无读取手机状态权限时不取设备号
        }
        phonetype = android.os.Build.MODEL; // 手机型号
        phonebrand = android.os.Build.BRAND;
        osversion = Build.VERSION.RELEASE;
    }

    /**
     * Null when the device id could not be read in getDeviceInfo.
     */
    public String getImei() {
        return imei;
    }

    public String getPhoneType() {
        return phonetype;
    }

    public String getPhoneBrand() {
        return phonebrand;
    }

    public String getOsVersion() {
        return osversion;
    }

}
