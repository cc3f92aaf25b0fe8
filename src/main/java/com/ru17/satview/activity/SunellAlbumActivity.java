/*
 * Flattens PhotoVideoManager's album into one list of text rows: a date row, then the path of each
 * file from that day, all drawn as the same plain list items.
 */
package com.ru17.satview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ru17.satview.R;
import com.ru17.satview.bean.Imagevideo;
import com.ru17.satview.manager.PhotoVideoManager;

import java.util.ArrayList;
import java.util.List;

/** The app's album: each day, newest first, followed by its pictures and videos. */
public class SunellAlbumActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        List<Imagevideo> days = PhotoVideoManager.getInstance().getAllBucketList();
        // Dates are yyyy-MM-dd strings, so comparing them as text orders them by day; comparing b
        // against a puts the newest first. Sorting in place is fine because each call to
        // getAllBucketList builds a new list.
        days.sort((a, b) -> b.getDate().compareTo(a.getDate()));
        List<String> rows = new ArrayList<>();
        for (Imagevideo day : days) {
            rows.add(day.getDate());
            for (Imagevideo.ImgUrl item : day.getList()) {
                rows.add(item.getImgUrl());
            }
        }
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
