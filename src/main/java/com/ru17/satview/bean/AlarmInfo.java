package com.ru17.satview.bean;

/** An alarm: the device, its channel and the time it was raised. */
public class AlarmInfo {
    private String device_id;
    private int src_id;
    private String time;

    public String getDevice_id() { return device_id; }
    public void setDevice_id(String device_id) { this.device_id = device_id; }
    public int getSrc_id() { return src_id; }
    public void setSrc_id(int src_id) { this.src_id = src_id; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
