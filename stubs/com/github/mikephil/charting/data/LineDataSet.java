/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): the entries of one line with the
 * way they are drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one line's entries, copied from the given list, with the settings LineChart reads to draw
 * them.
 */
public class LineDataSet {
    private final List<Entry> entries;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    /**
     * Nothing reads drawValues, valueTextSize or formSize here, so entry values are never drawn,
     * unlike the library, which draws them by default.
     */
    private boolean drawValues = true;
    private boolean drawFilled;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private float valueTextSize = 9f;
    private float formSize = 8f;
    private int color = Color.BLUE;
    private int circleColor = Color.BLUE;
    private int circleHoleColor = Color.WHITE;
    private int fillColor = Color.BLUE;
    private Drawable fillDrawable;

    /**
     * The label is ignored here, while the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        this.circleHoleRadius = radius;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleHoleColor(int color) {
        this.circleHoleColor = color;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public boolean isDrawCircles() {
        return drawCircles;
    }

    public boolean isDrawCircleHole() {
        return drawCircleHole;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }
}
