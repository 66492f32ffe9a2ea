/*
 * An enum with a single constant; valueOf accepts only the exact name CreateUser.
 */
package com.eldarix.ae.models;

public enum FetchType {
    CreateUser
}
