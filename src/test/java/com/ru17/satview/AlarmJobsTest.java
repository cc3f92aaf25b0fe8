/*
 * Robolectric tests of alarm handling through Bridge. The inherited bridge, camera and id come
 * from CameraTest. The first test checks which pushed alarms are stored and counted as unread,
 * then the read and delete calls, then unsubscribing when the device is deleted. The second test
 * checks paged alarm search, which is answered by the device itself.
 */
package com.ru17.satview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ru17.satview.utils.Util;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends CameraTest {
    /**
     * Polls every 20 ms and fails with "timed out" once 10 seconds pass without the condition
     * holding.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private int unread() throws Exception {
        return bridge.call("getUnreadNumber").getInt("result");
    }

    @Test
    public void pushedAlarmsAreStoredUnlessTheirKindIsOff() throws Exception {
        bridge.call("initDeviceManager");
        waitFor(() -> camera.getSubscribers() == 1);
        // Turns alarm kind 2 off for this device. The same call with an unknown device id returns
        // -1.
        assertEquals(0, bridge.call("setAlarmInfoShow", 2, id, 0).getInt("value"));
        assertEquals(-1, bridge.call("setAlarmInfoShow", 2, "unknown", 0).getInt("value"));
        camera.raiseAlarm(1, 1, "2026-12-01 10:00:00", new byte[]{1, 2, 3});
        camera.raiseAlarm(1, 2, "2026-12-01 10:30:00", null);
        camera.raiseAlarm(1, 1, "2026-12-01 11:00:00", null);
        // Three alarms are pushed, but only two count as unread because the kind-2 alarm is
        // dropped. The lambda rethrows unchecked because BooleanSupplier cannot throw.
        waitFor(() -> {
            try {
                return unread() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JSONArray recent = new JSONArray(bridge.call("getRecentAlarmFromDB", id, 1).getString("result"));
        assertEquals(1, recent.length());
        assertEquals("2026-12-01 11:00:00", recent.getJSONObject(0).getString("time"));
        // Only the first alarm carried picture bytes, so exactly one image file is saved.
        assertEquals(1, new File(Util.AlarmImgPath).list().length);

        assertEquals(0, bridge.call("setUnreadToRead").getInt("value"));
        assertEquals(0, unread());
        // Marking alarms as read keeps them: with a limit of 5, both are still listed.
        assertEquals(2, new JSONArray(bridge.call("getRecentAlarmFromDB", id, 5).getString("result")).length());
        assertEquals(0, bridge.call("deleteAllAlarm").getInt("value"));
        assertEquals("[]", bridge.call("getRecentAlarmFromDB", id, 5).getString("result"));

        // Deleting the device ends its subscription.
        assertEquals(0, bridge.call("deleteDevice", id).getInt("value"));
        waitFor(() -> camera.getSubscribers() == 0);
    }

    @Test
    public void searchPagesTheDevicesAlarmLog() throws Exception {
        // 25 alarms at minutes 10 to 34 of one day, plus one on the next day, which falls outside
        // the searched range.
        for (int minute = 10; minute < 35; minute++) {
            camera.raiseAlarm(1, 1, "2026-12-01 10:" + minute + ":00", null);
        }
        camera.raiseAlarm(1, 1, "2026-12-02 10:00:00", null);
        String begin = "2026-12-01 00:00:00";
        String end = "2026-12-01 23:59:59";
        // Pages hold 20 entries, oldest first. Page 2 holds the remaining 5, so its last entry is
        // minute 34.
        assertEquals(20, new JSONArray(bridge.call("getAlarmSearchFromDevice", id, 0, begin, end, 1).getString("result")).length());
        JSONArray second = new JSONArray(bridge.call("getAlarmSearchFromDevice", id, 0, begin, end, 2).getString("result"));
        assertEquals(5, second.length());
        assertEquals("2026-12-01 10:34:00", second.getJSONObject(4).getString("time"));
        assertEquals(id, second.getJSONObject(4).getString("device_id"));
        camera.close();
        // With the camera closed the search fails, which shows it queries the device rather than
        // stored alarms.
        assertEquals(-1, bridge.call("getAlarmSearchFromDevice", id, 0, begin, end, 1).getInt("value"));
    }
}
