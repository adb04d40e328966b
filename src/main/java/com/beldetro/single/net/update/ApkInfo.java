package com.beldetro.single.net.update;

import java.io.Serializable;

/**
 * Newest app version as updateVersion answers it; appVersionUrl is the APK's path on the FTP server.
 */
public class ApkInfo implements Serializable {

    private String versionCode;
    private String versionName;
    private int isForceUpdate;      //1 = 强制更新
    private String appVersionUrl;
    private String description;     //更新内容, "$" 分行

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getAppVersionUrl() {
        return appVersionUrl;
    }

    public String getDescription() {
        return description;
    }
}
