/*
 * Holds one promotional activity: its image address, its page address and its origin. All three
 * are plain strings with read-only getters.
 */
package com.belrelix.pay.home.model;

/**
 * One entry of /c/activity/api/reqactivities/ ("activities"): its picture, its page and where it comes from.
 */
public class ActivityModel {

    private String ac_img;
    private String ac_url;
    private String comefrom;

    public String getAc_img() {
        return ac_img;
    }

    public String getAc_url() {
        return ac_url;
    }

    public String getComefrom() {
        return comefrom;
    }
}
