package com.rendara.data;

/**
 * The result of an update check: the package, the APK url (null when there is no newer version)
 * and the update's notes.
 */
public class UpdateApp {
    private String packageName;
    private String url;
    private String tips;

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

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
