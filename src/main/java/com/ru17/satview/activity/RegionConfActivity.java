/*
 * Works in one of two modes, chosen by the isMoveAlarm extra. In motion mode, RegionView gets a
 * grid of widthnum by highnum cells filled from areadata. In mask mode, the Save button is hidden
 * and RegionView draws the chnData masks from the privacyMasking extra; changePrivacyMaskingResult
 * can later switch single masks on or off. In both modes the screen sits in
 * RegionConfActivityManager's list while it is alive.
 */
package com.ru17.satview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ru17.satview.R;
import com.ru17.satview.activity.ActivityManager.RegionConfActivityManager;
import com.ru17.satview.base.MyApplication;
import com.ru17.satview.view.RegionView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's motion detection grid (saving answers the new area data, result 10) or its privacy
 * masks (closing answers result 11).
 */
public class RegionConfActivity extends Activity {
    public static final int RESULT_AREA_DATA = 10;
    public static final int RESULT_PRIVACY_MASKING = 11;
    private RegionView regionView;
    private boolean isMoveAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_conf);
        RegionConfActivityManager.getInstance().getRegionConfActivityList().add(this);
        Intent intent = getIntent();
        regionView = findViewById(R.id.region_view);
        // A missing extra reads as false, so the screen falls back to mask mode.
        isMoveAlarm = intent.getBooleanExtra("isMoveAlarm", false);
        try {
            // Bad or missing device JSON leaves the title as the layout set it. Only the first
            // device's NickName is used, and optString gives an empty title when that key is
            // missing.
            JSONArray devices = new JSONArray(intent.getStringExtra("deviceInfo"));
            ((TextView) findViewById(R.id.region_title)).setText(devices.getJSONObject(0).optString("NickName"));
        } catch (JSONException | NullPointerException ignored) {
        }
        View save = findViewById(R.id.region_save);
        if (isMoveAlarm) {
            String areaData = intent.getStringExtra("areadata");
            // Missing sizes become 0 and missing areadata becomes an empty string, so setGrid
            // never receives null.
            regionView.setGrid(intent.getIntExtra("widthnum", 0), intent.getIntExtra("highnum", 0), areaData == null ? "" : areaData);
            save.setOnClickListener(v -> {
                setResult(RESULT_AREA_DATA, new Intent().putExtra("areadata", regionView.getAreaData()));
                finish();
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes up no space.
            save.setVisibility(View.GONE);
            try {
                // Missing or bad privacyMasking JSON, or JSON with no chnData array, falls back to
                // an empty array, so this branch always gives RegionView a mask list.
                regionView.setMasks(new JSONObject(intent.getStringExtra("privacyMasking")).getJSONArray("chnData"));
            } catch (JSONException | NullPointerException e) {
                regionView.setMasks(new JSONArray());
            }
        }
        findViewById(R.id.region_close).setOnClickListener(v -> {
            // Closing in motion mode sets no result, so Save is the only way to answer result 10.
            if (!isMoveAlarm) {
                setResult(RESULT_PRIVACY_MASKING);
            }
            finish();
        });
    }

    /** Turns the mask with that area ID on (1) or off (0); called off the UI thread. */
    public void changePrivacyMaskingResult(int areaid, int enable) {
        // The masks are changed and redrawn on the UI thread, so the calling thread never touches
        // the view.
        runOnUiThread(() -> {
            JSONArray masks = regionView.getMasks();
            // Every mask with a matching areaid is changed, not only the first. When none matches,
            // nothing changes but the view is still redrawn.
            for (int i = 0; masks != null && i < masks.length(); i++) {
                JSONObject mask = masks.optJSONObject(i);
                if (mask != null && mask.optInt("areaid") == areaid) {
                    try {
                        mask.put("enable", enable);
                    } catch (JSONException ignored) {
                    }
                }
            }
            regionView.invalidate();
        });
    }

    @Override
    protected void onDestroy() {
        RegionConfActivityManager.getInstance().getRegionConfActivityList().remove(this);
        // Cleared however the screen closes: Save, Close or the back button.
        MyApplication.isStartActivity = false;
        super.onDestroy();
    }
}
