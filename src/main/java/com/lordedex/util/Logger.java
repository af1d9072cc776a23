/*
 * Gives each log category its own static method, which tags the message with a fixed key and
 * forwards it to log. Because every category passes through log, only that one method needs a body
 * to turn logging on.
 */
package com.lordedex.util;

public class Logger {
    public static void logMethodTag(String message) {
        log("method_tag", message);
    }

    public static void logRestApi(String message) {
        log("restApi", message);
    }

    public static void logFirebase(String message) {
        log("firebase", message);
    }

    public static void logActivityLifecycle(String message) {
        log("activityLifecycle", message);
    }

    public static void logFragmentLifecycle(String message) {
        log("fragmentLifecycle", message);
    }

    public static void logEventBus(String message) {
        log("eventbus", message);
    }

    public static void logRandom(String message) {
        log("random", message);
    }

    // Logging output is disabled.
    private static void log(String key, String message) {
    }
}
