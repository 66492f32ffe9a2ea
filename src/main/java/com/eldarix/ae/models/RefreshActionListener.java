/*
 * Four callbacks around a refresh: three receive the flags, and the completion callback also
 * receives the answer.
 */
package com.eldarix.ae.models;

public interface RefreshActionListener {

    void refreshActionStarted(RefreshActionFlags flags);

    void startRefreshActionAnimation(RefreshActionFlags flags);

    void refreshActionCompleted(ActionResponse response, RefreshActionFlags flags);

    void afterRefreshAction();
}
