/*
 * Three icon strings, one per point kind, reached through AppData.getPointConfig. The getters
 * return them as received, or null when the JSON leaves them out.
 */
package com.eldarix.ae.models;

public class PointConfig {

    private String icon_primary_points;
    private String icon_secondary_points;
    private String icon_tertiary_points;

    public String getIconPrimaryPoints() {
        return icon_primary_points;
    }

    public String getIconSecondaryPoints() {
        return icon_secondary_points;
    }

    public String getIconTertiaryPoints() {
        return icon_tertiary_points;
    }
}
