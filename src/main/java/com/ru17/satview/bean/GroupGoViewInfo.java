package com.ru17.satview.bean;

import java.util.List;

/** The group whose channels a video view shows. */
public class GroupGoViewInfo {
    private List<GroupInfo> Devices;

    public List<GroupInfo> getDevices() { return Devices; }
}
