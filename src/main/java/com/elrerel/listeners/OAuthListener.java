package com.elrerel.listeners;

/**
 * Krijgt de uitkomst van het vernieuwen van het access token.
 */
public interface OAuthListener {
    /**
     * Called on the refresh thread: canProceed after a non-empty token arrives, shouldStop
     * otherwise.
     */
    void canProceed();

    void shouldStop();

    void shouldForceLogout();
}
