package com.ru17.satview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws a channel's motion grid (cells that are on are filled; a tap toggles one) or its privacy masks
 * (each rectangle in its colour, filled while it is enabled, outlined while not, with its name on it).
 */
public class RegionView extends View {
    private final Paint paint = new Paint();
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cols;
    private int rows;
    private char[] cells = new char[0];
    private JSONArray masks;

    public RegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        namePaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The grid, one '0' or '1' per cell, row by row; missing cells are off. */
    public void setGrid(int cols, int rows, String areaData) {
        this.cols = cols;
        this.rows = rows;
        cells = new char[cols * rows];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = i < areaData.length() && areaData.charAt(i) == '1' ? '1' : '0';
        }
        invalidate();
    }

    public String getAreaData() {
        return new String(cells);
    }

    public void setMasks(JSONArray masks) {
        this.masks = masks;
        invalidate();
    }

    public JSONArray getMasks() {
        return masks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (masks != null || cols == 0 || rows == 0 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = Math.min(cols - 1, (int) (event.getX() * cols / getWidth()));
            int row = Math.min(rows - 1, (int) (event.getY() * rows / getHeight()));
            int cell = row * cols + col;
            cells[cell] = cells[cell] == '1' ? '0' : '1';
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (masks != null) {
            for (int i = 0; i < masks.length(); i++) {
                JSONObject mask = masks.optJSONObject(i);
                paint.setColor(Color.argb(mask.optInt("alpha", 255), mask.optInt("red"), mask.optInt("green"), mask.optInt("blue")));
                boolean filled = mask.optInt("enable") == 1;
                paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
                int x = mask.optInt("topx");
                int y = mask.optInt("topy");
                canvas.drawRect(x, y, x + mask.optInt("width"), y + mask.optInt("height"), paint);
                // Dark text on a light filled mask, light text on a dark one or on the view's dark background.
                boolean light = filled && Color.luminance(paint.getColor()) > 0.5f;
                namePaint.setColor(light ? Color.BLACK : Color.WHITE);
                canvas.drawText(mask.optString("name"), x + 4, y + namePaint.getTextSize(), namePaint);
            }
            return;
        }
        float w = (float) getWidth() / Math.max(cols, 1);
        float h = (float) getHeight() / Math.max(rows, 1);
        for (int i = 0; i < cells.length; i++) {
            float x = (i % cols) * w;
            float y = (i / cols) * h;
            paint.setStyle(cells[i] == '1' ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(cells[i] == '1' ? Color.argb(128, 255, 0, 0) : Color.GRAY);
            canvas.drawRect(x, y, x + w, y + h, paint);
        }
    }
}
