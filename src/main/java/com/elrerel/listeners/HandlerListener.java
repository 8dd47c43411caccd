package com.elrerel.listeners;

/**
 * Luistert naar de uitkomst van de acties van een handler.
 */
public interface HandlerListener {
    void onActionCompleted(String action, String notification, boolean success, Object customObject);

    void noInternetConnection(String action);
}
