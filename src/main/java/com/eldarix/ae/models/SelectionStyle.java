/*
 * Declares an empty class with no fields or methods.
 */
package com.eldarix.ae.models;

public class SelectionStyle {
}
