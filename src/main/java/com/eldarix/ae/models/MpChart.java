/*
 * One chart series: a name, a list of string-keyed point maps, and a color string that getColor
 * converts through ColorManager.parseColorOrNull, so the returned Integer may be null.
 */
package com.eldarix.ae.models;

import com.eldarix.ae.helpers.ColorManager;

import java.util.HashMap;
import java.util.List;

public class MpChart {

    private String name;
    private List<HashMap<String,String>> points;
    private String color;
    public String no_circles;
    public String no_values;

    public String getName() {
        return name;
    }

    public List<HashMap<String, String>> getPoints() {
        return points;
    }

    public Integer getColor() {
        return ColorManager.parseColorOrNull(color);
    }

}
