package com.eldarix.ae.models;

import java.util.ArrayList;

/**
 * A linear gradient: its angle in degrees (0 bottom to top, 90 left to right) and its colours.
 */
public class LinearColor {
    public int angle;
    public ArrayList<String> colors;
}
