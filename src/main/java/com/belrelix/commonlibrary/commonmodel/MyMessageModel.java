/*
 * Holds one message record as mutable fields with a getter and setter for each and a toString that
 * prints them all. The constructor sets every String field to an empty string, so a fresh instance
 * returns no null text, while id, user_type, msg_status, msg_channel and retry_times start at
 * zero. Setters store their argument as given, including null and negative numbers, with no
 * checks.
 */
package com.belrelix.commonlibrary.commonmodel;

public class MyMessageModel {
	private int id;
	private String msg_id;
	private String template_id;
	private String msg_touser;
	private int user_type;
	private String msg_title;
	private String msg_content;
	private String transmission_content;
	private int msg_status;
	private String status_desc;
	private int msg_channel;
	private int retry_times;
	/**
	 * Timestamps are kept as strings exactly as set; nothing here parses or formats them.
	 */
	private String create_time;
	private String update_time;

	/**
	 * Empty strings let callers display or compare text fields without null checks, until a setter
	 * stores null.
	 */
	public MyMessageModel() {
		msg_id = "";
		template_id = "";
        msg_touser = "";
        msg_title = "";
        msg_content = "";
        transmission_content = "";
	    status_desc = "";
        create_time = "";
        update_time = "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public String getMsg_touser() {
		return msg_touser;
	}

	public void setMsg_touser(String msg_touser) {
		this.msg_touser = msg_touser;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getTransmission_content() {
		return transmission_content;
	}

	public void setTransmission_content(String transmission_content) {
		this.transmission_content = transmission_content;
	}

	public int getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public int getMsg_channel() {
		return msg_channel;
	}

	public void setMsg_channel(int msg_channel) {
		this.msg_channel = msg_channel;
	}

	public int getRetry_times() {
		return retry_times;
	}

	public void setRetry_times(int retry_times) {
		this.retry_times = retry_times;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * Single-quotes String fields and leaves ints bare, for example MyMessageModel{id=3,
	 * msg_id='', user_type=0, ...}; a String field set to null prints as null.
	 */
	@Override
	public String toString() {
		return "MyMessageModel{" +
				"id=" + id +
				", msg_id='" + msg_id + '\'' +
				", template_id='" + template_id + '\'' +
				", msg_touser='" + msg_touser + '\'' +
				", user_type=" + user_type +
				", msg_title='" + msg_title + '\'' +
				", msg_content='" + msg_content + '\'' +
				", transmission_content='" + transmission_content + '\'' +
				", msg_status=" + msg_status +
				", status_desc='" + status_desc + '\'' +
				", msg_channel=" + msg_channel +
				", retry_times=" + retry_times +
				", create_time='" + create_time + '\'' +
				", update_time='" + update_time + '\'' +
				'}';
	}
}
