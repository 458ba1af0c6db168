package com.bravitix.washingtondctransitapp.controller.utils;

/**
 * App-wide settings and flags.
 */
public class Settings {
    /** How a signed-in user signed in ("Phone" or "Facebook"); nothing in the app signs a user in. */
    public static String LOGINFROM = "";
    public static String Current_Class;
    public static String Skip_Action;
    /** Raised by the list adapters while a further page is requested. */
    public static boolean loading = false;
    /** The app's own server, used only to build the token renewal request. */
    public static String BASE_URL = "";
    /** The WMATA API's address, on which every WMATA request address is built. */
    public static String WMATA_URL = "https://api.wmata.com/";
}
