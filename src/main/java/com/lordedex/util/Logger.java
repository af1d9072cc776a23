package com.lordedex.util;

/**
 * Each method only sets a tag. Callers still build their argument strings even though log ignores
 * them.
 */
public class Logger {
    public static void logMethodTag(String s) {
        log("method_tag", s);
    }

    public static void logRestApi(String s) {
        log("restApi", s);
    }

    public static void logFirebase(String s) {
        log("firebase", s);
    }

    public static void logActivityLifecycle(String s) {
        log("activityLifecycle", s);
    }

    public static void logFragmentLifecycle(String s) {
        log("fragmentLifecycle", s);
    }

    public static void logEventBus(String s) {
        log("eventbus", s);
    }

    public static void logRandom(String s) {
        log("random", s);
    }

    // Logging output is disabled.
    private static void log(String key, String s) {
    }
}
