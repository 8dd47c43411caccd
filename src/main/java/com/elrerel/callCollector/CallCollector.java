/*
 * Sends named actions with their parameters as a URL-encoded form POST to the call collector
 * address and passes the JSON answer to every registered listener. addAction adds the action name
 * to a copy of the parameters, runs post on its own thread, then reads the message stored under
 * the action's name in "notificationsOrErrors" and the data object stored under the action's name.
 * A network failure or an answer that is not a JSON object reaches the listeners as
 * noInternetConnection instead. The listener list is static and shared by all threads, so every
 * access locks on it.
 */
package com.elrerel.callCollector;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.DefaultValues;
import com.elrerel.defaultClasses.StartCallThread;
import com.elrerel.listeners.CallCollectorListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stuurt acties met hun parameters als formulier naar de call collector en geeft het antwoord
 * door aan de listeners.
 */
public class CallCollector {
    /**
     * Guarded by its own monitor, because listeners are added and removed from other threads while
     * action threads read it.
     */
    private static final List<CallCollectorListener> listeners = new ArrayList<CallCollectorListener>();

    public static void addCallCollectorListener(CallCollectorListener listener) {
        synchronized (listeners) {
            // The contains check, which uses equals, keeps a listener registered only once, so it
            // gets one callback per action.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeCallCollectorListener(CallCollectorListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Post de actie op een eigen thread.
     * @param action de naam van de actie
     * @param parameters de parameters van de actie
     */
    public static void addAction(final String action, final HashMap<String, Object> parameters) {
        // Callbacks run on this background thread, not on the UI thread.
        new StartCallThread(new Runnable() {
            @Override
            public void run() {
                // Works on a copy so the caller's map is left unchanged; a parameter that is
                // itself named "action" is overwritten by the action name.
                HashMap<String, Object> form = new HashMap<String, Object>(parameters);
                form.put("action", action);
                List<CallCollectorListener> array;
                synchronized (listeners) {
                    // Listeners are called from a snapshot, outside the lock, so a listener can
                    // add or remove listeners during its callback.
                    array = new ArrayList<CallCollectorListener>(listeners);
                }
                try {
                    JSONObject response = new JSONObject(post(form));
                    // A missing key gives an empty object, so listeners get "" and an empty
                    // object, never null. For action "login" and the answer
                    // {"notificationsOrErrors":{"login":"ok"},"login":{}}, a listener gets "ok"
                    // and {}.
                    JSONObject notifications = JSON.getJSONObjectFromData(response, "notificationsOrErrors");
                    for (CallCollectorListener listener : array) {
                        listener.onActionCompleted(action, JSON.getStringFromJSONObject(notifications, action), JSON.getJSONObjectFromData(response, action));
                    }
                } catch (IOException | JSONException e) {
                    // An HTTP error status also throws IOException from getInputStream, so it is
                    // reported as noInternetConnection too.
                    e.printStackTrace();
                    for (CallCollectorListener listener : array) {
                        listener.noInternetConnection(action);
                    }
                }
            }
        }, "callCollector " + action).start();
    }

    /**
     * Post het formulier naar de call collector.
     * @return het antwoord van de server
     */
    public static String post(Map<String, Object> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append("&");
            }
            // The pair order follows HashMap iteration. A null value is sent as the text "null",
            // and a space is encoded as "+": {"a":"x y"} becomes a=x+y.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        BaseModel.logCallCollector("aanvraag: " + body);

        HttpURLConnection connection = (HttpURLConnection) new URL(DefaultValues.BASE_URL_CALL_COLLECTOR).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Closing the stream finishes the request body before the response is read.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream inputStream = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    result.write(buffer, 0, bytesRead);
                }
            }
            // The response is always decoded as UTF-8, whatever charset the server declares.
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
