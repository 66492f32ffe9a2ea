package com.eldarix.ae.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An action's layout: the items shown in order and the divs (by id) that menu items can show.
 */
public class LayoutConfig {

    public ArrayList<ArticleViewItem> items;
    public HashMap<String, ArticleViewItem> divs;
}
