// Stand-in for Firebase Realtime Database: FirebaseDatabase. a() = getInstance,
// a(String url) = getReferenceFromUrl. The database is the backend stand-in's JSON tree, read
// over HTTP (GET path.json); the URL is the app's firebase_endpoint plus a path.
package com.google.firebase.database;

public class g {
    private static g instance;

    private g() {
    }

    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public e a(String url) {
        // Accepts any URL; the real one checks the database.
        return new e(url);
    }
}
