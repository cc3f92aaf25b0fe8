/*
 * A read-only holder that Gson fills from a group's Devices array. It has no setters, and
 * ChannelID is a String here.
 */
package com.ru17.satview.bean;

/** A device channel in a group. */
public class GroupInfo {
    private String ID;
    private String ChannelID;
    private int DeviceType;
    private int Status;
    private String NickName;

    public String getID() { return ID; }
    public String getChannelID() { return ChannelID; }
    public int getDeviceType() { return DeviceType; }
    public int getStatus() { return Status; }
    public String getNickName() { return NickName; }
}
