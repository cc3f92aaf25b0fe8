package com.ru17.satview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ru17.satview.R;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.bean.DeviceInfo;
import com.ru17.satview.utils.CommUtils;
import com.ru17.satview.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The video view shared by MainActivity and PandaDeviceActivity: one tile per channel of the deviceInfo
 * extra, live or playback, the selected channel's tile highlighted, as many tiles a page as the screen
 * mode says. No stream exists here, so a tile is a plain placeholder with the device and channel names.
 */
public abstract class VideoViewActivity extends Activity {
    private static final int TILE_COLOR = Color.DKGRAY;
    private static final int SELECTED_TILE_COLOR = Color.rgb(0, 90, 160);
    private final List<TextView> tiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        boolean playback = getIntent().getBooleanExtra("alarmPBVideo", false)
                || getSharedPreferences("PlayBackVideo", Context.MODE_PRIVATE).getBoolean("isPlayBack", false);
        CommUtils.getInstant().setIsPB(playback);
        String mode = UIUtils.getString(playback ? R.string.TK_Playback : R.string.TK_Live);
        String time = getIntent().getStringExtra("alarmPBVideoTime");
        ((TextView) findViewById(R.id.video_mode)).setText(time == null ? mode : mode + " " + time);

        List<DeviceInfo> devices = CommUtils.getInstant().getGson().fromJson(getIntent().getStringExtra("deviceInfo"),
                new TypeToken<List<DeviceInfo>>() { }.getType());
        boolean showText = getSharedPreferences("ShowText", Context.MODE_PRIVATE).getBoolean("isShowText", true);
        int perPage = Math.max(1, getSharedPreferences(playback ? "pb_ScreenMode" : "Live_ScreenMode", Context.MODE_PRIVATE)
                .getInt("screenMode", 1));
        int selected = playback ? CommUtils.getInstant().getIsSelectePBChannel() : CommUtils.getInstant().getIsSelecteLiveChannel();
        int first = selected < 0 ? 0 : selected / perPage * perPage;
        GridLayout grid = findViewById(R.id.video_grid);
        grid.setColumnCount((int) Math.ceil(Math.sqrt(perPage)));
        for (int i = first; devices != null && i < devices.size() && i < first + perPage; i++) {
            DeviceInfo device = devices.get(i);
            List<DeviceInfo.Channels> channels = device.getChannels();
            DeviceInfo.Channels channel = channels == null || channels.isEmpty() ? null : channels.get(0);
            TextView tile = new TextView(this);
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(Color.WHITE);
            tile.setMinHeight(200);
            tile.setBackgroundColor(i == selected ? SELECTED_TILE_COLOR : TILE_COLOR);
            if (showText) {
                tile.setText(device.getNickName() + (channel == null ? "" : " " + channel.getNickName()));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(2, 2, 2, 2);
            grid.addView(tile, params);
            tiles.add(tile);
        }
    }

    /** The channel tiles shown on this page. */
    public List<TextView> getTiles() {
        return tiles;
    }

    /** Shows a pushed alarm in a popup; called off the UI thread. */
    public void showPAopuwindow(String title, String body, String pushData) {
        runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setMessage(body)
                .setPositiveButton(UIUtils.getString(R.string.TK_OK), null).show());
    }

    @Override
    protected void onDestroy() {
        MyApplication.isStartActivity = false;
        // The selection was made for this view; the next one starts from its own first page.
        CommUtils.getInstant().setIsSelecteLiveChannel(-1);
        CommUtils.getInstant().setIsSelectePBChannel(-1);
        super.onDestroy();
    }
}
