/*
 * Tests the scanner, picture picker and album plugin calls, which start screens for a result on
 * bridge.activity. started() runs pending main-looper work and takes the next started screen.
 * answer() builds that screen under Robolectric, lets the test act on it, and feeds its result
 * back to bridge.activity so the plugin can reply to the waiting call. Album search reads files in
 * Util.PhotoAlbum and Util.downloadVideo and groups them by modification day; deleteImage removes
 * files named in a JSON array.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ru17.satview.activity.PhotoActivity;
import com.ru17.satview.activity.SunellAlbumActivity;
import com.ru17.satview.utils.Util;
import com.zbar.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
    /**
     * Milliseconds in a day, used to back-date file modification times.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /**
     * Runs posted main-looper work first so the plugin's start request is recorded; returns null
     * if no screen was started.
     */
    private ShadowActivity.IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bridge.activity).getNextStartedActivityForResult();
    }

    /** Runs the screen the plugin started, lets it act, and hands its result back to the plugin. */
    private <T extends Activity> void answer(ShadowActivity.IntentForResult start, Class<T> type, java.util.function.Consumer<T> act) {
        // setup() takes the screen through create, start and resume before the test acts on it.
        ActivityController<T> screen = Robolectric.buildActivity(type, start.intent).setup();
        act.accept(screen.get());
        ShadowActivity shadow = shadowOf(screen.get());
        screen.pause().stop().destroy();
        // The result code and intent are read from the shadow after the screen is destroyed and
        // handed to the plugin as the answer to the original request.
        shadowOf(bridge.activity).receiveResult(start.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Builds a 4:2:0 YUV preview frame: the first width*height bytes are luma, 0 where the QR
     * matrix is set and 255 elsewhere, and the remaining half-size chroma area stays zero; a
     * 640x480 frame takes 460800 bytes.
     */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void scannerOpensWithTheCameraPermissionAndAnswersTheCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String call = bridge.send("goToScan");
        ShadowActivity.IntentForResult scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        answer(scan, CaptureActivity.class, capture -> {
            Camera camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            try {
                // A frame of all zeros holds no code, so the scanner stays open; the QR frame then
                // ends it with the decoded text as the reply.
                capture.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
                assertFalse(capture.isFinishing());
                capture.onPreviewFrame(frame("uuid-1234", size.width, size.height), camera);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            camera.release();
        });
        assertEquals("uuid-1234", ((JSONObject) bridge.reply(call, 5000)).getString("result"));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndGrantingOpensTheScanner() throws Exception {
        // Without the camera permission, goToScan first requests it; answering the recorded
        // request code with a grant then starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        bridge.send("goToScan");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().intent.getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(bridge.activity).getLastRequestedPermission().requestedPermissions[0]);
        bridge.activity.onRequestPermissionsResult(shadowOf(bridge.activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), started().intent.getComponent().getClassName());
    }

    @Test
    public void pickerOpensWithItsModeAndAnswersThePickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/p1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1});

        // selectImage with no argument starts nothing; with 5 it passes mode 5, and
        // selectLocalImage passes mode 0.
        bridge.send("selectImage");
        assertNull(started());
        bridge.send("selectImage", 5);
        assertEquals(5, started().intent.getIntExtra("mode", -1));
        bridge.send("selectLocalImage");
        assertEquals(0, started().intent.getIntExtra("mode", -1));

        String call = bridge.send("gotoAlbum", 1);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Fills the picker's list and clicks the first row, the only picture placed in
        // DCIM/Camera.
        answer(pick, PhotoActivity.class, photos -> {
            ListView list = photos.findViewById(R.id.file_list);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(0), 0, 0);
        });
        assertEquals(picture.getAbsolutePath(), ((JSONObject) bridge.reply(call, 5000)).getString("result"));
    }

    /**
     * Creates a one-byte file and sets its modification time back by age milliseconds.
     */
    private static File albumFile(String folder, String name, long age) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void albumSearchAndDeleteGoByDay() throws Exception {
        // One .jpg two days old, a .png and an .mp4 from today, and a .txt that is not listed.
        File old = albumFile(Util.PhotoAlbum, "a.jpg", 2 * DAY);
        File png = albumFile(Util.PhotoAlbum, "b.png", 0);
        File video = albumFile(Util.downloadVideo, "c.mp4", 0);
        albumFile(Util.PhotoAlbum, "notes.txt", 0);

        // With argument 1 the two days come newest first: today holds the .png and .mp4, and the
        // older day holds the .jpg.
        JSONArray all = new JSONArray(bridge.call("searchImage", 1).getString("result"));
        assertEquals(2, all.length());
        assertEquals(2, all.getJSONObject(0).getJSONArray("List").length());
        assertEquals(old.getAbsolutePath(), all.getJSONObject(1).getJSONArray("List").getJSONObject(0).getString("ImgUrl"));
        assertEquals(2, new JSONArray(bridge.call("searchImage", 2).getString("result")).length());
        // With argument 3 the first entry of today is the .mp4.
        JSONArray videos = new JSONArray(bridge.call("searchImage", 3).getString("result"));
        assertEquals(video.getAbsolutePath(), videos.getJSONObject(0).getJSONArray("List").getJSONObject(0).getString("ImgUrl"));

        bridge.send("goPhotos");
        ShadowActivity.IntentForResult album = started();
        ActivityController<SunellAlbumActivity> screen = Robolectric.buildActivity(SunellAlbumActivity.class, album.intent).setup();
        ListView rows = screen.get().findViewById(R.id.file_list);
        // The album screen lists five rows, the last being the old picture.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(old.getAbsolutePath(), rows.getAdapter().getItem(4));

        // deleteImage takes a JSON array of paths; files deleted earlier make a later call fail
        // with -1.
        assertEquals(0, bridge.call("deleteImage", "[\"" + old.getPath() + "\"]").getInt("value"));
        assertEquals(0, bridge.call("deleteImage", "[\"" + png.getPath() + "\",\"" + video.getPath() + "\"]").getInt("value"));
        assertFalse(png.exists() || video.exists() || old.exists());
        assertEquals(-1, bridge.call("deleteImage", "[\"" + png.getPath() + "\"]").getInt("value"));
    }
}
