package com.wt.framework.update;

/**
 * The update check's answer (Gson): the newest version, its APK path relative to
 * wtUpdatePathUrl, size in bytes, change log and whether the update is forced.
 */
public class UpdateBean {

    private String versionName;
    private String path;
    private long size;
    /**
     * Gson binds by field name, so each field must keep the name of its JSON key, update_log
     * included.
     */
    private String update_log;
    private boolean force;

    public String getVersionName() {
        return versionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public boolean isForce() {
        return force;
    }
}
