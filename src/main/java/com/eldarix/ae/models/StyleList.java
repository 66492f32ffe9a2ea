package com.eldarix.ae.models;

import java.util.ArrayList;

/**
 * The application's styles, a JSON array of StyleItem.
 */
public class StyleList extends ArrayList<StyleItem> {

    /**
     * The first style with that name, or null.
     */
    public StyleItem findStyleByName(String name) {
        for (StyleItem style : this) {
            if (style.name != null && style.name.equals(name)) {
                return style;
            }
        }
        return null;
    }
}
