package com.rendara.data;

/**
 * The result of an update check: the package and the APK url, null when there is no newer version.
 */
public class UpdateApp {
    private String packageName;
    private String url;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
