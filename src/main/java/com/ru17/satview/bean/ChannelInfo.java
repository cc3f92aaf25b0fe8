package com.ru17.satview.bean;

/** The channel the page picked. */
public class ChannelInfo {
    private int ID;

    public int getID() { return ID; }
}
