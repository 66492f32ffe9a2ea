package com.eldarix.ae.models;

/**
 * The server's {"action": ...} answer to refresh_action and update_variables.
 */
public class ActionResponse {

    public ActionItem action;
}
