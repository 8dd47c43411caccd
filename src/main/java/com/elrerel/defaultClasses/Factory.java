/*
 * Creates one shared OAuthHandler the first time it is asked for; the method lock makes concurrent
 * first calls get the same instance.
 */
package com.elrerel.defaultClasses;

import com.elrerel.oAuth.OAuthHandler;

/**
 * Geeft de gedeelde instanties van de app.
 */
public class Factory {
    private static OAuthHandler oAuthHandler;

    public static synchronized OAuthHandler getoAuthHandler() {
        if (oAuthHandler == null) {
            oAuthHandler = new OAuthHandler();
        }
        return oAuthHandler;
    }
}
