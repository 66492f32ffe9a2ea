/*
 * Holds one auth_config string, returned as received and not converted to a boolean like the
 * ActionConfig flags.
 */
package com.eldarix.ae.models;

public class AuthConfig {

    private String start_without_registration;

    public String getStart_without_registration() {
        return start_without_registration;
    }
}
