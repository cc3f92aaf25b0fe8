/*
 * Tests the face-library, person-type, person and capture-search plugin calls on a camera built
 * with face support. Overriding face() makes CameraTest's setUp add that camera and keep its ID in
 * id. Most face calls name no device and follow an earlier initFaceDataBase(id). After
 * stopFaceDataBase, or after initFaceDataBase fails on a plain camera, such calls give -1.
 * Captures are saved in Util.deviceFaceSearchImage as files named by day and grouped into days,
 * newest first.
 */
package com.ru17.satview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ru17.satview.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest extends CameraTest {
    @Override
    protected boolean face() {
        return true;
    }

    @Test
    public void librariesAndPersonTypesLiveOnTheFaceDevice() throws Exception {
        // The library list starts empty; the first library added gets ID "1", which the edit and
        // delete calls use, and a second delete gives -1.
        assertEquals("[]", bridge.call("initFaceDataBase", id).getString("result"));
        assertEquals(0, bridge.call("addFaceDataBase", "{\"Name\":\"Staff\"}").getInt("value"));
        assertEquals(0, bridge.call("editFaceDataBase", "{\"ID\":\"1\",\"Name\":\"Crew\"}").getInt("value"));
        JSONArray libraries = new JSONArray(bridge.call("initFaceDataBase", id).getString("result"));
        assertEquals("Crew", libraries.getJSONObject(0).getString("Name"));
        assertEquals(0, bridge.call("deleteFaceDataBase", "{\"ID\":\"1\"}").getInt("value"));
        assertEquals(-1, bridge.call("deleteFaceDataBase", "{\"ID\":\"1\"}").getInt("value"));

        // A person type written straight into the device's PersonType table is what getPersonType
        // returns.
        camera.table("PersonType").add(new JSONObject("{\"ID\":\"1\",\"Name\":\"Visitor\"}"));
        assertEquals("Visitor", new JSONArray(bridge.call("getPersonType").getString("result")).getJSONObject(0).getString("Name"));

        // A camera without face support fails initFaceDataBase, and getPersonType then gives -1 as
        // well.
        try (StandInDevice plain = new StandInDevice("cam2", "admin", "pw", 1, 0, 1, false)) {
            String other = bridge.call("addDevice", Bridge.device("gate", plain.start(0, 0), "pw")).getString("result");
            assertEquals(-1, bridge.call("initFaceDataBase", other).getInt("value"));
            assertEquals(-1, bridge.call("getPersonType").getInt("value"));
        }
    }

    @Test
    public void personsAreAddedChangedFetchedAndDeleted() throws Exception {
        bridge.call("initFaceDataBase", id);
        // A small file standing in as the person's photo; its bytes are compared with what the
        // device later returns.
        File photo = new File(Util.rootPath, "ann.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        String ann = "{\"ID\":\"p1\",\"Name\":\"Ann\",\"LibID\":\"1\",\"PhotoPath\":\"" + photo + "\"}";
        // The first argument of addNewList and editNewList becomes the person's PersonType, as the
        // listed value "2" after the edit shows.
        assertEquals(0, bridge.call("addNewList", "1", ann).getInt("value"));
        // A name-only edit keeps the person's face image.
        assertEquals(0, bridge.call("editNewList", "2", "{\"ID\":\"p1\",\"Name\":\"Bo\"}").getInt("value"));
        JSONObject listed = new JSONArray(bridge.call("getFaceAllNode", "{\"LibID\":\"1\"}").getString("result")).getJSONObject(0);
        assertEquals("Bo", listed.getString("Name"));
        assertEquals("2", listed.getString("PersonType"));
        assertEquals("[]", bridge.call("getFaceAllNode", "{\"LibID\":\"2\"}").getString("result"));

        // The returned path holds the same bytes as the photo given at add.
        String path = bridge.call("getFaceByNode", "{\"ID\":\"p1\"}").getString("result");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(0, bridge.call("deleteNewList", "{\"ID\":\"p1\"}").getInt("value"));
        assertEquals(-1, bridge.call("getFaceByNode", "{\"ID\":\"p1\"}").getInt("value"));
        // Once the camera is closed, listing persons gives -1.
        camera.close();
        assertEquals(-1, bridge.call("getFaceAllNode", "{}").getInt("value"));
    }

    private static String date(JSONObject day) throws Exception {
        return day.getString("Date");
    }

    @Test
    public void captureSearchGroupsByDayAndAnswersOnlyNewImages() throws Exception {
        // Of four captures, three fall within the searched range: one on its first day and two on
        // its second; the fourth comes after the end of the range.
        bridge.call("initFaceDataBase", id);
        camera.addCapture("2026-12-01 10:00:00", new byte[]{1});
        camera.addCapture("2026-12-02 09:00:00", new byte[]{2});
        camera.addCapture("2026-12-02 11:00:00", new byte[]{3});
        camera.addCapture("2026-12-05 11:00:00", new byte[]{4});
        String from = "2026-12-01 00:00:00";
        String to = "2026-12-03 00:00:00";
        // With last argument 1 the search returns two days, newest first, and the later day holds
        // both of its captures.
        JSONArray days = new JSONArray(bridge.call("searchDeviceFaceImg", from, to, 1).getString("result"));
        assertEquals(2, days.length());
        assertEquals("2026-12-02", date(days.getJSONObject(0)));
        assertEquals(2, days.getJSONObject(0).getJSONArray("List").length());
        assertEquals("2026-12-01", date(days.getJSONObject(1)));

        camera.addCapture("2026-12-01 12:00:00", new byte[]{5});
        // With 0 only the capture added since the last search comes back, as one day with one
        // entry.
        days = new JSONArray(bridge.call("searchDeviceFaceImg", from, to, 0).getString("result"));
        assertEquals(1, days.length());
        assertEquals(1, days.getJSONObject(0).getJSONArray("List").length());

        // Deleting empties the capture folder, and after stopFaceDataBase the search fails with
        // -1.
        assertEquals(0, bridge.call("deleteFaceSearchImage").getInt("value"));
        assertEquals(0, new File(Util.deviceFaceSearchImage).list().length);
        bridge.call("stopFaceDataBase");
        assertEquals(-1, bridge.call("searchDeviceFaceImg", from, to, 1).getInt("value"));
    }

    @Test
    public void groupingSkipsEmptyShortAndNonJpgFiles() throws Exception {
        // Files are placed in the capture folder directly, with no device involved, to test how
        // existing files are grouped.
        File folder = new File(Util.deviceFaceSearchImage);
        folder.mkdirs();
        Files.write(new File(folder, "2026-11-01_a.jpg").toPath(), new byte[]{1});
        Files.write(new File(folder, "2026-11-03_b.jpg").toPath(), new byte[]{1});
        Files.write(new File(folder, "2026-11-03_c.png").toPath(), new byte[]{1});
        Files.write(new File(folder, "short.jpg").toPath(), new byte[]{1});
        File empty = new File(folder, "2026-11-02_d.jpg");
        Files.write(empty.toPath(), new byte[0]);
        // Only the two dated, non-empty .jpg files count: the .png, the name too short to hold a
        // date, and the empty file are all skipped.
        JSONArray days = new JSONArray(bridge.call("searchDeviceFaceImg", "", "", 0).getString("result"));
        assertEquals(2, days.length());
        assertEquals("2026-11-03", date(days.getJSONObject(0)));
        assertEquals(1, days.getJSONObject(0).getJSONArray("List").length());
        assertEquals("2026-11-01", date(days.getJSONObject(1)));

        // Once the empty file has content, a second search returns only that file's day.
        Files.write(empty.toPath(), new byte[]{1});
        days = new JSONArray(bridge.call("searchDeviceFaceImg", "", "", 0).getString("result"));
        assertEquals(1, days.length());
        assertEquals("2026-11-02", date(days.getJSONObject(0)));
    }
}
