/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.eldarix.ae.models;

public class MainColorsItem {
}
