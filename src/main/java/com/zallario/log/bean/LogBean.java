/*
 * A write-only log entry: the upload code sets its fields and Gson serializes them under the field
 * names as JSON keys, as ResultTask does. Fields never set are left out of the JSON, since a
 * default Gson skips nulls.
 */
package com.zallario.log.bean;

import java.util.List;

/**
 * One log entry as posted to the log server; the field names are the JSON keys.
 */
public class LogBean
{
    private String event;
    private String busi_id;
    private String obj;
    private String oper_id;
    private String source;
    private String device;
    private String device_id;
    private String os;
    private String ip;
    private String net_type;
    private String longitude;
    private String latitude;
    /**
     * Serialized as an array of objects with image_id, the same form that
     * com.zallario.log.utils.JsonUtils.getImageList reads back.
     */
    private List<ImageGroup> image_list;

    public void setEvent(String event)
    {
        this.event = event;
    }

    public void setBusi_id(String busi_id)
    {
        this.busi_id = busi_id;
    }

    public void setObj(String obj)
    {
        this.obj = obj;
    }

    public void setOper_id(String oper_id)
    {
        this.oper_id = oper_id;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public void setDevice_id(String device_id)
    {
        this.device_id = device_id;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setNet_type(String net_type)
    {
        this.net_type = net_type;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setImage_list(List<ImageGroup> image_list)
    {
        this.image_list = image_list;
    }
}
