package com.eldarix.ae.models;

import android.text.TextUtils;

import com.eldarix.ae.helpers.GlobalHelper;

/**
 * Where a div or a LayoutViewGroup child goes. Values are dp numbers as strings; a div also takes
 * "tap" for the last tap point. The getters give pixels, -1 when unset.
 */
public class DivLayout {
    public String left;
    public String right;
    public String top;
    public String bottom;
    public String width;
    public String height;
    public String center; // horizontal offset from the middle
    public String middle; // vertical offset from the middle

    private static int toPixels(String value) {
        return TextUtils.isEmpty(value) ? -1 : GlobalHelper.toPixels(value);
    }

    public int getLeft() {
        return toPixels(left);
    }

    public int getRight() {
        return toPixels(right);
    }

    public int getTop() {
        return toPixels(top);
    }

    public int getBottom() {
        return toPixels(bottom);
    }

    public int getWidth() {
        return toPixels(width);
    }

    public int getHeight() {
        return toPixels(height);
    }

    public int getCenter() {
        return toPixels(center);
    }

    public int getMiddle() {
        return toPixels(middle);
    }
}
