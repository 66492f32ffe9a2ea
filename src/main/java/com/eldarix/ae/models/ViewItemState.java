package com.eldarix.ae.models;

import com.eldarix.ae.helpers.GlobalHelper;

/**
 * An item's selected state: while active, its style replaces the item's own.
 */
public class ViewItemState {

    private String active;
    private String style;
    private StyleItem style_content;

    public boolean isActive() {
        return GlobalHelper.getBoolean(active);
    }

    /**
     * The inline style first, then the named one; an empty StyleItem when neither exists.
     */
    StyleItem getStyleOrStyleContent() {
        StyleItem res = style_content;
        if (res == null && style != null) {
            res = AppData.getApplicationSettings().getStyles().findStyleByName(style);
        }
        return (res == null) ? new StyleItem() : res;
    }
}
