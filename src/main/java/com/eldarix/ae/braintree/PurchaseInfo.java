/*
 * Declares a public class with no fields or methods of its own.
 */
package com.eldarix.ae.braintree;

public class PurchaseInfo {
}
