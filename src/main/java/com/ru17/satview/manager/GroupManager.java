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

    public static GroupManager getInstance() {
        return instance;
    }

    /** Keeps the group file's path and answers its groups as JSON. */
    public synchronized String registerGroupManagerInfo(String path) {
        groupPath = path;
        return read().toString();
    }

    /** The groups as the file holds them now; no file, or an empty, missing or unreadable one, is an empty list. */
    private JSONArray read() {
        try {
            String text = groupPath == null ? ""
                    : new String(Files.readAllBytes(new File(groupPath).toPath()), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    /** Adds the group (a new ID when it has none) or replaces the one with its ID: 0, or -1. */
    public synchronized int modifyGroup(String json) {
        try {
            JSONObject group = new JSONObject(json);
            if (group.optString("ID").isEmpty()) {
                group.put("ID", UUID.randomUUID().toString());
            }
            JSONArray groups = read();
            int at = indexOf(groups, group.getString("ID"));
            groups.put(at < 0 ? groups.length() : at, group);
            return save(groups);
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Removes the group with the JSON's ID: 0, or -1 when there is none. */
    public synchronized int deleteGroup(String json) {
        try {
            JSONArray groups = read();
            int at = indexOf(groups, new JSONObject(json).getString("ID"));
            if (at < 0) {
                return -1;
            }
            groups.remove(at);
            return save(groups);
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Empties the group file. */
    public synchronized void clearGroupList(String path) {
        write(path, "");
    }

    private static int indexOf(JSONArray groups, String id) {
        for (int i = 0; i < groups.length(); i++) {
            if (id.equals(groups.optJSONObject(i).optString("ID"))) {
                return i;
            }
        }
        return -1;
    }

    private int save(JSONArray groups) {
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
