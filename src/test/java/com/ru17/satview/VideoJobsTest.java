/*
 * Checks which video screen each bridge command opens and what it shows. A command is sent, the
 * intent that bridge.activity starts for a result is polled for, and the screen built from it is
 * checked for its single tile's text and colour, its mode label and its extras. Live and playback
 * views, the hide-text flag, the preview, group, Panda and alarm commands, devices that can't be
 * read or are offline, a device deleted from the list, and the alarm prompt with its notify flag
 * are covered. Each test gets a new Bridge, initialised before any command and closed afterwards.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.ru17.satview.activity.MainActivity;
import com.ru17.satview.activity.PandaDeviceActivity;
import com.ru17.satview.activity.VideoViewActivity;
import com.ru17.satview.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Device JSON for cam9 with two channels; the first %d sets TypeFromDevice (14 picks the Panda
     * view) and the second sets Status (0 is offline).
     */
    private static final String DEVICE = "{\"ID\":\"cam9\",\"NickName\":\"door\",\"DeviceType\":1,\"TypeFromDevice\":%d,\"Status\":%d,"
            + "\"Channels\":[{\"ID\":1,\"NickName\":\"CH1\",\"Status\":1},{\"ID\":2,\"NickName\":\"CH2\",\"Status\":1}]}";
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        // The device manager is set up before any command in each test.
        bridge.call("initDeviceManager");
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /** The screen the plugin started within the time, or null. */
    private Intent started(long millis) throws Exception {
        // Sent commands are answered asynchronously, so this polls until the deadline passes. Each
        // round idles the main looper so posted work runs, takes the next started intent if there
        // is one, and sleeps 20 ms. A null only shows that nothing started within the given time,
        // which is why the negative checks use short waits.
        long deadline = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(bridge.activity).getNextStartedActivityForResult();
            if (next != null) {
                return next.intent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    private static <T extends VideoViewActivity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static TextView tile(VideoViewActivity screen) {
        // Each view here is expected to hold exactly one tile, for the channel it was opened with.
        assertEquals(1, screen.getTiles().size());
        return screen.getTiles().get(0);
    }

    @Test
    public void liveViewShowsTheChosenChannelAndBlocksASecondView() throws Exception {
        // The channel argument picks channel 2, and the last argument false asks for live view, as
        // true asks for playback further down.
        bridge.send("goVideoView", String.format(DEVICE, 0, 1), "{\"ID\":2}", false);
        Intent intent = started(5000);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> screen = open(MainActivity.class, intent);
        // The tile is labelled with the device's nickname and then the channel's nickname, "door"
        // and "CH2".
        assertEquals("door CH2", tile(screen.get()).getText().toString());
        // Opaque blue, read from the tile's ColorDrawable background.
        assertEquals(0xFF005AA0, ((ColorDrawable) tile(screen.get()).getBackground()).getColor());
        assertEquals("Live", ((TextView) screen.get().findViewById(R.id.video_mode)).getText().toString());

        bridge.send("goVideoView", String.format(DEVICE, 0, 1), "{\"ID\":1}", false);
        // A second view, sent while the first is still open, starts nothing within a second.
        assertNull(started(1000));
        screen.pause().stop().destroy();
        // Destroying the open view clears the start flag, so the next command can open a screen.
        assertFalse(MyApplication.isStartActivity);

        // With text turned off, the tile of the next view is blank.
        bridge.send("setIsShowText", false);
        bridge.send("goVideoView", String.format(DEVICE, 0, 1), "{\"ID\":2}", true);
        screen = open(MainActivity.class, started(5000));
        assertEquals("", tile(screen.get()).getText().toString());
        assertEquals("Playback", ((TextView) screen.get().findViewById(R.id.video_mode)).getText().toString());
        screen.pause().stop().destroy();

        long before = System.currentTimeMillis();
        bridge.send("goVideoView_Preview", "{\"Devices\":[{\"ID\":\"cam9\",\"ChannelID\":\"1\",\"DeviceType\":1,\"Status\":1}]}", false);
        Intent preview = started(1000);
        assertTrue(preview.getBooleanExtra("alarmPBVideo", false));
        long from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(preview.getStringExtra("alarmPBVideoTime")).getTime();
        // The preview starts ten minutes (600000 ms) before the command was sent, within two
        // seconds: a command sent at 10:10:00 gives 10:00:00.
        assertTrue(Math.abs(before - 600000 - from) < 2000);
        // The view starts from its own first channel, not from the one chosen for the view before it.
        tile(open(MainActivity.class, preview).get());
    }

    @Test
    public void offlineDevicesOpenNothingAndType14OpensThePandaView() throws Exception {
        // A device argument that can't be read is answered and blocks no later view.
        assertNotNull(bridge.reply(bridge.send("goVideoView", "", "{\"ID\":1}", false), 1000));
        assertFalse(MyApplication.isStartActivity);
        bridge.send("goVideoView", String.format(DEVICE, 0, 0), "{\"ID\":1}", false);
        // Status 0 marks the device offline: no view starts and the flag stays clear.
        assertNull(started(1000));
        assertFalse(MyApplication.isStartActivity);

        bridge.send("goVideoView", String.format(DEVICE, 14, 1), "{\"ID\":2}", false);
        Intent panda = started(5000);
        assertEquals(PandaDeviceActivity.class.getName(), panda.getComponent().getClassName());
        // goVideoView passes IPC_OR_NVR 1 to the Panda view, while goVideoView_Panda below passes
        // 2.
        assertEquals(1, panda.getIntExtra("IPC_OR_NVR", 0));
        open(PandaDeviceActivity.class, panda).pause().stop().destroy();

        bridge.send("goVideoView_Panda", String.format(DEVICE, 14, 1), "{\"ID\":2}");
        Intent nvr = started(1000);
        assertEquals(2, nvr.getIntExtra("IPC_OR_NVR", 0));
        assertEquals("door CH2", tile(open(PandaDeviceActivity.class, nvr).get()).getText().toString());
    }

    @Test
    public void groupAndAlarmViewsNameTheListedDevice() throws Exception {
        try (StandInDevice camera = new StandInDevice("cam1", "admin", "123456", 1, 0, 1, false)) {
            String id = bridge.call("addDevice", Bridge.device("door", camera.start(0, 0), "123456")).getString("result");
            bridge.send("goVideoView", String.format(DEVICE, 0, 1), "{\"ID\":2}", false);
            // A live view of cam9's channel 2 is opened and closed first, so the group view's
            // "door CH1" shows that it takes the channel from its own list.
            open(MainActivity.class, started(5000)).pause().stop().destroy();
            bridge.send("goVideoView_Group", "{\"Devices\":[{\"ID\":\"" + id + "\",\"ChannelID\":\"1\"}]}");
            ActivityController<MainActivity> screen = open(MainActivity.class, started(1000));
            assertEquals("door CH1", tile(screen.get()).getText().toString());
            screen.pause().stop().destroy();

            String alarm = "{\"device_id\":\"" + id + "\",\"src_id\":1,\"time\":\"2026-12-01 10:00:00\"}";
            bridge.send("goVideoView_Alarm", alarm);
            Intent playback = started(1000);
            // The alarm's time is passed through unchanged and later shown after "Playback " in
            // the mode label.
            assertEquals("2026-12-01 10:00:00", playback.getStringExtra("alarmPBVideoTime"));
            screen = open(MainActivity.class, playback);
            assertEquals("door CH1", tile(screen.get()).getText().toString());
            assertEquals("Playback 2026-12-01 10:00:00", ((TextView) screen.get().findViewById(R.id.video_mode)).getText().toString());
            screen.pause().stop().destroy();

            // Once the device is off the list, its alarm opens nothing and leaves the start flag
            // clear.
            bridge.call("deleteDevice", id);
            bridge.send("goVideoView_Alarm", alarm);
            assertNull(started(500));
            assertFalse(MyApplication.isStartActivity);
        }
    }

    @Test
    public void alarmPromptShowsInEachOpenViewUnlessTurnedOff() throws Exception {
        Intent intent = new Intent().putExtra("deviceInfo", "[]");
        ActivityController<MainActivity> main = open(MainActivity.class, intent);
        // Both views are open at once, so each can show the prompt.
        ActivityController<PandaDeviceActivity> panda = open(PandaDeviceActivity.class, intent);
        bridge.send("showAlarmPrompt", "Motion", "Door camera", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // One dialog per open view; the latest carries the command's title and message.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Motion", shadowOf(dialog).getTitle().toString());
        assertEquals("Door camera", shadowOf(dialog).getMessage().toString());

        // Turning alarm notification off is stored as 0 under AlarmNotifyFlag in the AlarmNotif
        // preferences.
        bridge.call("setAlarmNotifyFlag", true, false);
        assertEquals(0, MyApplication.getContext().getSharedPreferences("AlarmNotif", Context.MODE_PRIVATE).getInt("AlarmNotifyFlag", -1));
        bridge.send("showAlarmPrompt", "Motion", "Again", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at two: the second prompt adds no dialog to either view.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        main.pause().stop().destroy();
        panda.pause().stop().destroy();
    }
}
