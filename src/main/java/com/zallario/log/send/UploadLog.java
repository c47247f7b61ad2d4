/*
 * Holds the six string fields of one log entry, collected through a chained Builder. build()
 * copies them into an UploadLog. Its upload() passes them to the shared UploadTask with the
 * database flag set to false, which marks the entry as new rather than replayed from storage.
 */
package com.zallario.log.send;

public class UploadLog
{
    private String busi_id;
    private String event;
    private String obj;
    private String oper_id;
    private String imageJson;
    private String control;

    /**
     * Copies every builder field, so later setter calls on the same builder leave this log
     * unchanged; unset fields stay null.
     */
    public UploadLog(Builder builder)
    {
        busi_id = builder.busi_id;
        event = builder.event;
        obj = builder.obj;
        oper_id = builder.oper_id;
        imageJson = builder.imageJson;
        control = builder.control;
    }

    /**
     * Returns at once: UploadTask only starts a configuration request here, and the log itself is
     * posted later from its callbacks.
     */
    public void upload()
    {
        UploadTask.getInstance().upload(false, event, busi_id, obj, oper_id, imageJson, control);
    }

    /**
     * Each setter returns this so calls can be chained. A control left unset or empty ends up as
     * "0" in UploadTask.
     */
    public static class Builder
    {
        private String busi_id;
        private String event;
        private String obj;
        private String oper_id;
        private String imageJson;
        private String control;

        public Builder setBusi_id(String busi_id)
        {
            this.busi_id = busi_id;
            return this;
        }

        public Builder setEvent(String event)
        {
            this.event = event;
            return this;
        }

        public Builder setObj(String obj)
        {
            this.obj = obj;
            return this;
        }

        public Builder setOper_id(String oper_id)
        {
            this.oper_id = oper_id;
            return this;
        }

        public Builder setImageJson(String imageJson)
        {
            this.imageJson = imageJson;
            return this;
        }

        public Builder setControl(String control)
        {
            this.control = control;
            return this;
        }

        /**
         * Each call creates a separate UploadLog, so one builder can produce several logs.
         */
        public UploadLog build()
        {
            return new UploadLog(this);
        }
    }

}
