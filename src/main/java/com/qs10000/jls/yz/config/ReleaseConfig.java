package com.qs10000.jls.yz.config;

/**
 * Where the app's backend lives. The address comes from the setting "yz.server.url" and defaults
 * to the server on this machine.
 */
public class ReleaseConfig {

    public static String getAppUrlPrefix() {
        return System.getProperty("yz.server.url", "http://127.0.0.1:8088");
    }
}
