/*
 * Stand-in for the vendor's native device SDK (a JNI library that can't be had here): the face database
 * of a face device. Its face libraries, persons and captured faces live on the device (record tables
 * FaceLib, Person, Capture and PersonType); this class reaches them through the selected device.
 */
package com.ru17.satview.nativeFuntion;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

public class FaceDataBaseManager {
    /** What getFaceAllNode answers when it fails: one character, as its caller expects. */
    private static final String FAILED = "-";
    private static String faceDevice;
    private static String filePath;
    private static String searchPath;

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setDeviceFaceSearchImgPath(String path) {
        searchPath = path;
    }

    /** Selects the face device and answers its face libraries; "" when it is no face device or can't be reached. */
    public String registerFaceDataBase(String device) {
        faceDevice = null;
        if (new DeviceManager().getIsFaceDevice(device) != 1) {
            return "";
        }
        faceDevice = Sdk.idOf(device);
        return list("FaceLib");
    }

    public void stopFaceDataBase() {
        faceDevice = null;
    }

    /** The records of the device's table as a JSON list, "" when there is no face device to ask. */
    private static String list(String table) {
        return faceDevice == null ? "" : Sdk.data(Sdk.ask(faceDevice, "records", "Table", table, "Op", "list"));
    }

    private static int change(String table, String op, JSONObject record) {
        return faceDevice == null ? -1 : Sdk.code(Sdk.ask(faceDevice, "records", "Table", table, "Op", op, "Record", record));
    }

    private static int change(String table, String op, String json) {
        try {
            return change(table, op, new JSONObject(json));
        } catch (JSONException e) {
            return -1;
        }
    }

    public int addFaceDataBase(String json) {
        return change("FaceLib", "add", json);
    }

    public int modifyFaceDataBase(String json) {
        return change("FaceLib", "update", json);
    }

    public int deleteFaceDataBase(String json) {
        return change("FaceLib", "remove", json);
    }

    public String getPersonType() {
        return list("PersonType");
    }

    /** The persons whose fields match every field of the JSON, without their images. */
    public String getFaceAllNode(String json) {
        try {
            JSONObject filter = new JSONObject(json);
            String all = list("Person");
            if (all.isEmpty()) {
                return FAILED;
            }
            JSONArray persons = new JSONArray(all);
            JSONArray found = new JSONArray();
            for (int i = 0; i < persons.length(); i++) {
                JSONObject person = persons.getJSONObject(i);
                if (matches(person, filter)) {
                    person.remove("Image");
                    found.put(person);
                }
            }
            return found.toString();
        } catch (JSONException e) {
            return FAILED;
        }
    }

    private static boolean matches(JSONObject record, JSONObject filter) {
        for (Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!record.optString(key).equals(filter.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /** Saves the person's face image into the folder: "0~path", or "-1~" when there is none. */
    public String getFaceByNode(String folder, String json) {
        try {
            String id = new JSONObject(json).getString("ID");
            String all = list("Person");
            JSONArray persons = new JSONArray(all.isEmpty() ? "[]" : all);
            for (int i = 0; i < persons.length(); i++) {
                JSONObject person = persons.getJSONObject(i);
                if (person.optString("ID").equals(id) && !person.optString("Image").isEmpty()) {
                    File file = new File(folder, id + ".jpg");
                    return save(file, person.getString("Image")) ? "0~" + file.getAbsolutePath() : "-1~";
                }
            }
        } catch (JSONException ignored) {
        }
        return "-1~";
    }

    private static boolean save(File file, String base64) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** The person of the JSON with the person type, its image read from the file its PhotoPath names. */
    private static JSONObject person(String type, String json) throws JSONException, IOException {
        JSONObject person = new JSONObject(json).put("PersonType", type);
        String photo = person.optString("PhotoPath");
        if (!photo.isEmpty()) {
            person.put("Image", Base64.encodeToString(Files.readAllBytes(new File(photo).toPath()), Base64.NO_WRAP));
            person.remove("PhotoPath");
        }
        return person;
    }

    public int addFaceDataToDB(String type, String json) {
        try {
            return change("Person", "add", person(type, json));
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    public int modFaceData(String type, String json) {
        try {
            return change("Person", "update", person(type, json));
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    public int delFaceData(String json) {
        return change("Person", "remove", json);
    }

    /**
     * Saves the device's faces captured from start to end into the search folder, each named from its
     * capture time (yyyy-MM-dd_HH-mm-ss.jpg): 0, or -1 when there is no face device to ask.
     */
    public int searchDeviceFaceImg(String startTime, String endTime) {
        String all = list("Capture");
        if (all.isEmpty() || searchPath == null) {
            return -1;
        }
        try {
            JSONArray captures = new JSONArray(all);
            for (int i = 0; i < captures.length(); i++) {
                JSONObject capture = captures.getJSONObject(i);
                String time = capture.getString("time");
                if (time.compareTo(startTime) >= 0 && time.compareTo(endTime) <= 0) {
                    save(new File(searchPath, time.replace(' ', '_').replace(':', '-') + ".jpg"), capture.getString("Image"));
                }
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Deletes the saved search images. */
    public void deleteFaceSearchImage() {
        File[] files = searchPath == null ? null : new File(searchPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
