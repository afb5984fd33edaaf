package com.bralarel.nowcandriver;

/**
 * The build's constants, written by hand (Maven has no Android plugin to generate them), and the
 * host settings: each host the app calls is a system property "nowcan.NAME" whose default is the
 * address the code names, so runs and tests can point it at the stand-in servers.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.bralarel.nowcandriver";
    public static final String VERSION_NAME = "2.6";

    public static String setting(String name, String value) {
        return System.getProperty("nowcan." + name, value);
    }
}
