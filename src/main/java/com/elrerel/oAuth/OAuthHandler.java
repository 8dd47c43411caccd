package com.elrerel.oAuth;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.JSON;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.StartCallThread;
import com.elrerel.listeners.OAuthListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Houdt het access token bij en vernieuwt het bij de server als het niet meer geldig is; de
 * uitkomst gaat naar de listeners.
 */
public class OAuthHandler {
    /** De actie waarmee de server een nieuw access token geeft */
    public static final String ACTION_TOKEN = "oauthtoken";
    /**
     * This list has its own lock, apart from the handler's monitor, so adding a listener never
     * waits on a token check.
     */
    private final List<OAuthListener> oAuthListeners = new ArrayList<OAuthListener>();
    private String accessToken;
    /**
     * Time in milliseconds after which the token counts as expired. It is 0 until the first
     * refresh.
     */
    private long expiresAt;
    /**
     * Guarded by the handler's monitor, so at most one refresh thread runs at a time.
     */
    private boolean refreshing;

    public void addOAuthListener(OAuthListener oAuthListener) {
        synchronized (oAuthListeners) {
            // No duplicate check, so a listener added twice is notified twice.
            oAuthListeners.add(oAuthListener);
        }
    }

    public void removeOAuthListener(OAuthListener oAuthListener) {
        synchronized (oAuthListeners) {
            oAuthListeners.remove(oAuthListener);
        }
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * @return true als het token geldig is; anders wordt het vernieuwen gestart en false teruggegeven
     */
    public synchronized boolean isAccessTokenValid() {
        // For example, expires_in 3600 received at time T keeps the token valid until T + 3 600
        // 000 ms.
        if (accessToken != null && System.currentTimeMillis() < expiresAt) {
            return true;
        }
        // Returns false at once. The new token arrives later through the listeners.
        refresh();
        return false;
    }

    /**
     * Leest OAuthStatus en OAuthId uit het antwoord van de server.
     * @return true als de server het token heeft geaccepteerd; anders wordt het vernieuwen gestart
     */
    public synchronized boolean checkOAuthStatusInResponse(JSONObject oAuthJSON) {
        // A null response or status "ok" counts as accepted. A missing OAuthStatus reads as "" and
        // counts as refused.
        if (oAuthJSON == null || JSON.getStringFromJSONObject(oAuthJSON, "OAuthStatus").equals("ok")) {
            return true;
        }
        BaseModel.log("OAuth token geweigerd: " + JSON.getStringFromJSONObject(oAuthJSON, "OAuthId"));
        // Clearing the token makes isAccessTokenValid false until a refresh succeeds.
        accessToken = null;
        refresh();
        return false;
    }

    private void refresh() {
        // Both callers hold the monitor, so checking and setting the flag cannot interleave.
        if (refreshing) {
            return;
        }
        refreshing = true;
        new StartCallThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HashMap<String, Object> form = new HashMap<String, Object>();
                    form.put("action", ACTION_TOKEN);
                    // The request runs outside the monitor, so getAccessToken is not blocked
                    // during the network call.
                    JSONObject response = new JSONObject(CallCollector.post(form));
                    synchronized (OAuthHandler.this) {
                        String token = JSON.getStringFromJSONObject(response, "access_token");
                        // An empty or missing access_token counts as failure and clears the token.
                        success = !token.isEmpty();
                        accessToken = success ? token : null;
                        // A missing expires_in reads as 0. The token then expires at once, and the
                        // next validity check starts another refresh.
                        expiresAt = System.currentTimeMillis() + JSON.getLongFromJSONObject(response, "expires_in") * 1000;
                    }
                } catch (Exception e) {
                    // Any failure, including invalid JSON, leaves success false, and the listeners
                    // get shouldStop.
                    e.printStackTrace();
                }
                List<OAuthListener> array;
                synchronized (oAuthListeners) {
                    array = new ArrayList<OAuthListener>(oAuthListeners);
                }
                synchronized (OAuthHandler.this) {
                    // Cleared before notifying, so a listener may start a new refresh from its
                    // callback.
                    refreshing = false;
                }
                // Listeners are called outside both locks.
                for (OAuthListener oAuthListener : array) {
                    if (success) {
                        oAuthListener.canProceed();
                    } else {
                        oAuthListener.shouldStop();
                    }
                }
            }
        }, "oAuth refresh").start();
    }
}
