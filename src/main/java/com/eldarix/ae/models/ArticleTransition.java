package com.eldarix.ae.models;

/**
 * How a div or page comes in: slid up from the bottom, or faded.
 */
public enum ArticleTransition {
    from_bottom,
    fade
}
