/*
 * Holds the update server's "result" object; Gson fills these fields by matching JSON keys to the
 * field names, so renaming a field breaks its mapping.
 */
package com.belrelix.pay.utils.hfqupdate;

public class HFQUpdateBean {
    private String app_name;
    private String app_size;
    /**
     * Only the value 1 makes HFQUpdateAgent show a dialog.
     */
    private int need_update;
    /**
     * The value 1 hides the later option and keeps the dialog from being cancelled.
     */
    private int need_force_update;
    private int using_app_store;
    private int new_version_code;
    /**
     * Joined after app_name and "v" to form the version label.
     */
    private String new_version_name;
    private String publish_time;
    /**
     * Split on CRLF by HFQDialogHelper into one list row per line.
     */
    private String update_log;
    /**
     * Opened with an ACTION_VIEW intent when the user taps update; null or empty opens nothing.
     */
    private String app_download_url;
    /**
     * Days added to today to form the postponement date saved when the user taps later.
     */
    private int check_update_days;
    public int getCheck_update_days() {
        return check_update_days;
    }

    public void setCheck_update_days(int check_update_days) {
        this.check_update_days = check_update_days;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public int getNeed_update() {
        return need_update;
    }

    public void setNeed_update(int need_update) {
        this.need_update = need_update;
    }

    public int getNeed_force_update() {
        return need_force_update;
    }

    public void setNeed_force_update(int need_force_update) {
        this.need_force_update = need_force_update;
    }

    public int getUsing_app_store() {
        return using_app_store;
    }

    public void setUsing_app_store(int using_app_store) {
        this.using_app_store = using_app_store;
    }

    public int getNew_version_code() {
        return new_version_code;
    }

    public void setNew_version_code(int new_version_code) {
        this.new_version_code = new_version_code;
    }

    public String getNew_version_name() {
        return new_version_name;
    }

    public void setNew_version_name(String new_version_name) {
        this.new_version_name = new_version_name;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public String getApp_download_url() {
        return app_download_url;
    }

    public void setApp_download_url(String app_download_url) {
        this.app_download_url = app_download_url;
    }

}
