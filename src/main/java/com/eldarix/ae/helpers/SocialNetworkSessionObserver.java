/*
 * Two callbacks for a social-network session: one bare, one with an int status.
 */
package com.eldarix.ae.helpers;

public interface SocialNetworkSessionObserver {

    void onSendingToken();

    void onLoginComplete(int status);
}
