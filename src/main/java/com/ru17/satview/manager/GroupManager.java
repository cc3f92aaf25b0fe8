package com.ru17.satview.manager;

public class GroupManager {
    private static final GroupManager instance = new GroupManager();

    public static GroupManager getInstanst() {
        return instance;
    }

    public String registerGroupManagerInfo(String path) {
        return "";
    }

    public int modifyGroup(String json) {
        return -1;
    }

    public int deleteGroup(String json) {
        return -1;
    }

    public void clearGroupList(String path) {
    }
}
