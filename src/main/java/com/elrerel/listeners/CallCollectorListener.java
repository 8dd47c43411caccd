package com.elrerel.listeners;

import org.json.JSONObject;

/**
 * Krijgt het antwoord van de server op een actie van de CallCollector.
 */
public interface CallCollectorListener {
    /**
     * @param action de actie
     * @param notification de melding van de server voor deze actie, zoals "ok" of "nok"
     * @param actionData de gegevens die de server onder de naam van de actie terugstuurt
     */
    void onActionCompleted(String action, String notification, JSONObject actionData);

    /**
     * Called on CallCollector's background thread, also when the reply is not valid JSON.
     */
    void noInternetConnection(String action);
}
