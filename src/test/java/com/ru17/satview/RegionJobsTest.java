/*
 * Exercises the region screen through the plugin bridge under Robolectric. A bridge command makes
 * bridge.activity start RegionConfActivity for a result. The test builds that activity from the
 * recorded intent, works its views, and hands the result back so the pending bridge call can
 * answer. It covers the motion grid's area data, privacy masks given as page data or read from the
 * device, and alarm parameters that are set and read back. bridge, id and camera are not declared
 * here, so they come from CameraTest; MyApplication.isStartActivity is asserted false after the
 * flows end.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ru17.satview.activity.RegionConfActivity;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.view.RegionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegionJobsTest extends CameraTest {
    /**
     * Device JSON with one online channel; %s takes the device ID under test.
     */
    private static final String DEVICE = "{\"ID\":\"%s\",\"NickName\":\"door\",\"DeviceType\":1,\"Status\":1,"
            + "\"Channels\":[{\"ID\":1,\"NickName\":\"CH1\",\"Status\":1}]}";
    /**
     * Mask JSON whose areaid, enable and name are filled in; it draws opaque blue at 10,10, 50
     * wide and 40 high, and a later test brightens it by replacing the red and green values.
     */
    private static final String MASK = "{\"areaid\":%d,\"enable\":%b,\"type\":0,\"name\":\"%s\",\"mirror\":\"\",\"red\":0,"
            + "\"green\":0,\"blue\":255,\"alpha\":255,\"topx\":10,\"topy\":10,\"width\":50,\"height\":40}";
    /** Opens the screen the plugin asked for. */
    private ActivityController<RegionConfActivity> open(Intent intent) {
        // setup() runs create, start and resume, so the views are laid out before the test finds
        // and touches them.
        return Robolectric.buildActivity(RegionConfActivity.class, intent).setup();
    }

    /** Hands the closed screen's result back to the plugin, as Android does. */
    private void answer(Intent started, ActivityController<RegionConfActivity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        // The shadow is held across teardown so the result code and intent the screen set stay
        // readable after destroy.
        screen.pause().stop().destroy();
        // receiveResult matches the intent started for a result to its request code and calls
        // bridge.activity's onActivityResult, which is what lets the bridge answer the waiting
        // call.
        shadowOf(bridge.activity).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void motionGridTogglesAndAnswersTheAreaData() throws Exception {
        // A device argument that can't be read blocks no later screen.
        bridge.send("RegionConfigure", "", "1000", 2, 2, 1);
        assertFalse(MyApplication.isStartActivity);
        String call = bridge.send("RegionConfigure", String.format(DEVICE, id), "1000", 2, 2, 1);
        // Taking the next started intent consumes it, so each flow reads only the screen its own
        // command opened.
        Intent started = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        ActivityController<RegionConfActivity> screen = open(started);
        RegionView grid = screen.get().findViewById(R.id.region_view);
        // The grid starts from the area data the command gave, one character per cell.
        assertEquals("1000", grid.getAreaData());
        long now = SystemClock.uptimeMillis();
        // Down and up one pixel inside the bottom-right corner toggle the last cell, so "1000" is
        // expected to become "1001".
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grid.getWidth() - 1, grid.getHeight() - 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, grid.getWidth() - 1, grid.getHeight() - 1, 0));
        screen.get().findViewById(R.id.region_save).performClick();
        answer(started, screen);
        // Waits up to 5000 ms for the call's answer, which carries the area data saved on the
        // screen.
        assertEquals("1001", ((JSONObject) bridge.reply(call, 5000)).getString("result"));
        assertFalse(MyApplication.isStartActivity);
    }

    @Test
    public void pageMasksKeepTheirIdEnableAndName() throws Exception {
        // With red, green and blue all at 255 this mask is white, the light one whose name should
        // be drawn dark.
        String light = String.format(MASK, 3, false, "Door").replace("\"red\":0,\"green\":0", "\"red\":255,\"green\":255");
        String data = "{\"data\":[" + String.format(MASK, 2, true, "") + "," + light + "]}";
        // Page data in the fifth argument makes the call answer value 0 at once and start the
        // screen with type 2, unlike masks read from the device, which give type 1.
        assertEquals(0, bridge.call("get_blind_param", String.format(DEVICE, id), id, 0, data).getInt("value"));
        Intent started = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        assertEquals(2, started.getIntExtra("type", 0));
        JSONArray masks = new JSONObject(started.getStringExtra("privacyMasking")).getJSONArray("chnData");
        assertEquals(2, masks.getJSONObject(0).getInt("areaid"));
        assertEquals(1, masks.getJSONObject(0).getInt("enable"));
        // The first mask's empty name is replaced by a default that ends in its areaid, 2.
        assertEquals("Privacy masking2", masks.getJSONObject(0).getString("name"));
        assertEquals(0, masks.getJSONObject(1).getInt("enable"));
        assertEquals("Door", masks.getJSONObject(1).getString("name"));

        ActivityController<RegionConfActivity> screen = open(started);
        // Switches on the mask with areaid 3, the second in the list; the change is posted, hence
        // the looper idle before it is checked.
        assertEquals(0, bridge.call("changePrivacyMaskingResult", 3, 1).getInt("value"));
        shadowOf(Looper.getMainLooper()).idle();
        RegionView view = screen.get().findViewById(R.id.region_view);
        assertEquals(1, view.getMasks().getJSONObject(1).getInt("enable"));
        // Each mask shows its name, dark on the light mask.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Text events are recorded in drawing order, one per mask, following the mask list.
        assertEquals("Privacy masking2", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("Door", shadowOf(canvas).getDrawnTextEvent(1).text);
        assertEquals(Color.BLACK, shadowOf(canvas).getDrawnTextEvent(1).paint.getColor());
        screen.pause().stop().destroy();
    }

    @Test
    public void deviceMasksOpenThePageAndClosingAnswers() throws Exception {
        String masks = "{\"chnData\":[" + String.format(MASK, 1, true, "Gate") + "]}";
        camera.put(1, "PrivacyMask", masks);
        String call = bridge.send("get_blind_param", String.format(DEVICE, id), id, 1);
        // This flow answers value 0 before the screen is even opened, unlike the motion grid,
        // whose answer waits for the screen's result.
        assertEquals(0, ((JSONObject) bridge.reply(call, 5000)).getInt("value"));
        Intent started = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        assertEquals(masks, started.getStringExtra("privacyMasking"));
        assertEquals(1, started.getIntExtra("type", 0));
        ActivityController<RegionConfActivity> screen = open(started);
        // Closing without saving still sets RESULT_PRIVACY_MASKING, and no result is handed back
        // to the bridge here.
        screen.get().findViewById(R.id.region_close).performClick();
        assertEquals(RegionConfActivity.RESULT_PRIVACY_MASKING, shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy();
        assertFalse(MyApplication.isStartActivity);
    }

    @Test
    public void alarmParametersComeBackAsSet() throws Exception {
        String disk = "{\"chnid\":1,\"DiskFull\":1}";
        assertEquals(0, bridge.call("set_disk_alarm_para", id, disk).getInt("value"));
        assertEquals(disk, bridge.call("get_disk_alarm_para", id, 1).getString("result"));
        String motion = "{\"Sensitivity\":3}";
        assertEquals(0, bridge.call("set_mot_param", id, motion).getInt("value"));
        assertEquals(motion, bridge.call("get_mot_param", id).getString("result"));
        camera.close();
        assertEquals(-1, bridge.call("get_mot_param", id).getInt("value"));
    }
}
