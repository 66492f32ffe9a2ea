package com.eldarix.ae.models;

import com.eldarix.ae.helpers.ColorManager;
import com.eldarix.ae.helpers.GlobalHelper;

/**
 * A named style from the application settings, or an item's inline style. Sizes are dp numbers as
 * strings, colours "#rrggbb" or "#aarrggbb".
 */
public class StyleItem {

    String name; // package visible: StyleList finds styles by it
    private String parent; // name of the style this one inherits unset values from
    private String width;
    private String height;
    private String radius;
    private String border_width;
    private String border_color;
    private String background_color;
    private String background_image; // asset path, local file or http URL
    private String background_size; // "cover", "contain" or anything else
    private String background_linear_color; // JSON of a LinearColor
    public String filter;

    /**
     * A new StyleItem with this style's set values, the unset ones taken from the parent style
     * (itself merged with its parents). Without a parent it is a copy.
     */
    public StyleItem getStyleMergedWithParents() {
        StyleItem parentStyle = null;
        if (parent != null) {
            parentStyle = AppData.getApplicationSettings().getStyles().findStyleByName(parent);
        }
        StyleItem base = (parentStyle != null) ? parentStyle.getStyleMergedWithParents() : new StyleItem();
        StyleItem res = new StyleItem();
        res.name = pick(name, base.name);
        res.parent = pick(parent, base.parent);
        res.width = pick(width, base.width);
        res.height = pick(height, base.height);
        res.radius = pick(radius, base.radius);
        res.border_width = pick(border_width, base.border_width);
        res.border_color = pick(border_color, base.border_color);
        res.background_color = pick(background_color, base.background_color);
        res.background_image = pick(background_image, base.background_image);
        res.background_size = pick(background_size, base.background_size);
        res.background_linear_color = pick(background_linear_color, base.background_linear_color);
        res.filter = pick(filter, base.filter);
        return res;
    }

    private static String pick(String own, String inherited) {
        return (own != null) ? own : inherited;
    }

    public int getWidthInPixels() {
        return GlobalHelper.toPixels(width);
    }

    public int getHeightInPixels() {
        return GlobalHelper.toPixels(height);
    }

    public int getRadiusInPixels() {
        return GlobalHelper.toPixels(radius);
    }

    public int getBorderWidthInPixels() {
        return GlobalHelper.toPixels(border_width);
    }

    public String getBackgroundImage() {
        return (background_image == null) ? "" : background_image;
    }

    public String getBackgroundSize() {
        return background_size;
    }

    public String getBackgroundLinearColor() {
        return background_linear_color;
    }

    public Integer getBorderColor() {
        return ColorManager.parseColorOrNull(border_color);
    }

    public Integer getBackgroundColor() {
        return ColorManager.parseColorOrNull(background_color);
    }
}
