/*
 * Walks the public DCIM and Pictures folders and all their subfolders, collecting the absolute
 * paths of jpg, jpeg and png files into one list. Each path is shown as a plain text row; tapping
 * a row sets the result with that path under photoPath and closes the screen.
 */
package com.ru17.satview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ru17.satview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The phone's pictures (DCIM and Pictures folders); picking one answers its path (result 4). */
public class PhotoActivity extends Activity {
    public static final int RESULT_PHOTO = 4;
    private final List<String> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // DCIM paths come first, then Pictures, each in the order listFiles gives, which is not
        // sorted.
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(type));
        }
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, photos));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes photos directly because the adapter was built over that same list.
            setResult(RESULT_PHOTO, new Intent().putExtra("photoPath", photos.get(position)));
            finish();
        });
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        // listFiles answers null for a missing or unreadable folder, and that just ends the loop.
        for (int i = 0; files != null && i < files.length; i++) {
            // Lower-cased with a fixed locale, so IMG.JPG matches whatever the phone's language
            // is.
            String name = files[i].getName().toLowerCase(Locale.US);
            if (files[i].isDirectory()) {
                collect(files[i]);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(files[i].getAbsolutePath());
            }
        }
    }
}
