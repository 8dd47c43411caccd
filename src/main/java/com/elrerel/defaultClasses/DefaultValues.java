package com.elrerel.defaultClasses;

/**
 * Instellingen van de app. Elke waarde kan met een system property worden gezet; de standaard
 * wijst naar deze machine.
 */
public class DefaultValues {
    /** Adres van de call collector, en van de OAuth tokens */
    public static String BASE_URL_CALL_COLLECTOR = System.getProperty("callcollector.url", "http://127.0.0.1:8765/");
    /** AES sleutel (16 tekens) van de versleutelde afbeeldingen */
    public static String ENCRYPTION_KEY = System.getProperty("encryption.key", "school-app-key16");
}
