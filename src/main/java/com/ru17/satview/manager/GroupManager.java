package com.ru17.satview.manager;

import com.ru17.satview.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The groups of device channels, kept in a JSON file: [{"ID","Name","Devices":[GroupInfo…]}…].
 */
public class GroupManager {
    private static final GroupManager instance = new GroupManager();
    private String groupPath;
    private JSONArray groups = new JSONArray();

    public static GroupManager getInstanst() {
        return instance;
    }

    /** Reads the group file (an empty or missing one is an empty list), keeps it, and answers its JSON. */
    public synchronized String registerGroupManagerInfo(String path) {
        groupPath = path;
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
            groups = text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (IOException | JSONException e) {
            groups = new JSONArray();
        }
        return groups.toString();
    }

    /** Adds the group (a new ID when it has none) or replaces the one with its ID: 0, or -1. */
    public synchronized int modifyGroup(String json) {
        try {
            JSONObject group = new JSONObject(json);
            if (group.optString("ID").isEmpty()) {
                group.put("ID", UUID.randomUUID().toString());
            }
            int at = indexOf(group.getString("ID"));
            groups.put(at < 0 ? groups.length() : at, group);
            return save();
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Removes the group with the JSON's ID: 0, or -1 when there is none. */
    public synchronized int deleteGroup(String json) {
        try {
            int at = indexOf(new JSONObject(json).getString("ID"));
            if (at < 0) {
                return -1;
            }
            groups.remove(at);
            return save();
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Empties the group file. */
    public synchronized void clearGroupList(String path) {
        write(path, "");
        if (path.equals(groupPath)) {
            groups = new JSONArray();
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < groups.length(); i++) {
            if (id.equals(groups.optJSONObject(i).optString("ID"))) {
                return i;
            }
        }
        return -1;
    }

    private int save() {
        return groupPath != null && write(groupPath, groups.toString()) ? 0 : -1;
    }

    private static boolean write(String path, String text) {
        try {
            Files.write(FileUtils.getFile(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
